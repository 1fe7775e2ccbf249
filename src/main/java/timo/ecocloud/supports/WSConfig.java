/*
 * Holds the server endpoint URLs the client calls, each built by appending a relative path to one
 * base address. The base is read once when the class is initialized, so every URL here points at
 * the same server for the life of the JVM.
 */
package timo.ecocloud.supports;

public class WSConfig {
    public static final String SERVER_BASE_LOCAL = System.getProperty("ecocloud.server", "https://laudos.example/");
    public static final String URL_LOGIN = SERVER_BASE_LOCAL + "json/login-medico";
    public static final String URL_AGENDA = SERVER_BASE_LOCAL + "json/get-medico-agenda";
    public static final String URL_FORGOT_PASS = SERVER_BASE_LOCAL + "json/recuperar-senha";
    public static final String URL_FRASES = SERVER_BASE_LOCAL + "json/get-frases";
    public static final String URL_SIGN = SERVER_BASE_LOCAL + "json/salvar-assinatura";

    // Laudo Padrão //
    public static final String URL_MONTAR_LAUDO_A = SERVER_BASE_LOCAL + "json/build-laudo-one";
    public static final String URL_MONTAR_LAUDO_B = SERVER_BASE_LOCAL + "json/build-laudo-two";
    public static final String URL_MONTAR_LAUDO_C = SERVER_BASE_LOCAL + "json/build-laudo-three";
    public static final String URL_MONTAR_LAUDO_D = SERVER_BASE_LOCAL + "json/build-laudo-four";
    // Laudo Padrão //

    // Ordem A e B //
    public static final String URL_INFO_PACIENTE = SERVER_BASE_LOCAL + "json/get-paciente-info";
    public static final String URL_RELATORIO_AB = SERVER_BASE_LOCAL + "json/atualizar-relatorio";
    // Ordem A e B //

    public static final String URL_RELATORIO_C = SERVER_BASE_LOCAL + "json/atualizar-relatorio-three";

    public static final String URL_RELATORIO_D = SERVER_BASE_LOCAL + "json/atualizar-relatorio-four";

    public static final String URL_MUDAR_TIPO_LAUDO = SERVER_BASE_LOCAL + "json/atualizar-tipo-laudo";

    public static final String URL_FALE_CONOSCO = SERVER_BASE_LOCAL +"json/fale-conosco";

    public static final String URL_HISTORICO_PACIENTE = SERVER_BASE_LOCAL +"json/historico-paciente";

    public static final String URL_SEND_LAUDO = SERVER_BASE_LOCAL + "json/send-laudo-paciente";

    public static final String URL_CLINICAS_DISPONIVEIS = SERVER_BASE_LOCAL + "json/clinicas-disponiveis";
    public static final String URL_BUSCAR_ASSINATURA = SERVER_BASE_LOCAL + "json/buscar-assinatura";
    public static final String URL_CADASTRAR_CLINICA = SERVER_BASE_LOCAL + "json/cadastrar-clinica";
    public static final String URL_LISTAR_CIDADES = SERVER_BASE_LOCAL + "json/listar-cidades";
    public static final String URL_CADASTRAR_CONSULTA = SERVER_BASE_LOCAL + "json/cadastrar-consulta";
    /**
     * The base is not a compile-time constant, so these fields are not inlined into callers.
     * Changing the property after first use still has no effect.
     */
    public static final String URL_CADASTRAR_SECRETARIA = SERVER_BASE_LOCAL + "json/cadastrar-secretaria";
}
