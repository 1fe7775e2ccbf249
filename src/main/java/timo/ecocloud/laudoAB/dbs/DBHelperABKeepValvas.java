/*
 * Declares the "abkeepvalvas" table: ID and the table name go to the base constructor, then seven
 * columns are appended to the inherited fields list.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperABKeepValvas extends CustomSQLiteOpenHelper{

    public static final String TABLE = "abkeepvalvas";
    public static final String ID    = "id";
    /**
     * Named ID_FRASE here, while DBHelperABKeepFuncao calls the same "id_frase" column FRASE_ID.
     */
    public static final String ID_FRASE  = "id_frase";
    public static final String LAUDO_ID = "laudo_id";
    public static final String EDITED     = "edited";
    public static final String VALOR_VALVA = "valor_valva";
    public static final String UNIDADE_MEDIDA_VALVA = "unidade_medida_valva";
    public static final String ORDER = "ordem";

    public DBHelperABKeepValvas(Context context){
        super(context, ID, TABLE);

        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(ID_FRASE, "integer"));
        fields.add(new Fields(LAUDO_ID, "integer"));
        fields.add(new Fields(EDITED, "text"));
        // The value is a float column with its unit in a separate text column, the same pair used
        // in DBHelperABKeepFuncao and DBHelperABValvas.
        fields.add(new Fields(VALOR_VALVA, "float"));
        fields.add(new Fields(UNIDADE_MEDIDA_VALVA, "text"));
        fields.add(new Fields(ORDER, "integer"));

    }
}
