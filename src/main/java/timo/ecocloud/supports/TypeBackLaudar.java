package timo.ecocloud.supports;

/**
 * How a report screen was left, passed back to ActivityLaudar under its NAME_STATUS extra.
 */
public enum TypeBackLaudar {
    NORMAL,
    GERADO,
    CORRIGIR,
    GUARDAR
}
