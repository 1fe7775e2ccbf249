/*
 * Declares the dfrases table for the shared CustomSQLiteOpenHelper base. frase_condicao_id is the
 * column given to the base constructor, and each column is listed with its SQL type.
 */
package timo.ecocloud.laudoD.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

/**
 * DataBase helper declaration class
 */

public class DBHelperDFrases extends CustomSQLiteOpenHelper {
    public static final String TABLE = "dfrases" ;
    public static final String FRASE_CONDICAO_ID = "frase_condicao_id";
    public static final String VERSAO_FRASE_ID = "versao_frase_id";
    public static final String COMENTARIO_CONDICAO_ID = "comentario_condicao_id";
    public static final String COMENTARIO = "comentario";
    public static final String CONDICAO = "condicao";
    /**
     * selected and edited are integer columns, but the adapters read them back as the text "1" or
     * "0". comentario_edited replaces comentario when edited is 1.
     */
    public static final String SELECTED = "selected";
    public static final String EDITED = "edited";
    public static final String COMENTARIO_EDITED = "comentario_edited";

    public DBHelperDFrases(Context context) {
        super(context, FRASE_CONDICAO_ID, TABLE);
        fields.add(new Fields(FRASE_CONDICAO_ID, "integer"));
        fields.add(new Fields(VERSAO_FRASE_ID, "integer"));
        fields.add(new Fields(COMENTARIO_CONDICAO_ID, "integer"));
        fields.add(new Fields(COMENTARIO, "text"));
        fields.add(new Fields(CONDICAO, "text"));
        fields.add(new Fields(SELECTED, "integer"));
        fields.add(new Fields(EDITED, "integer"));
        fields.add(new Fields(COMENTARIO_EDITED, "text"));
    }
}
