/*
 * Declares the "abkeepfuncao" table: the base constructor receives ID and the table name, then
 * seven columns are appended to the inherited fields list with their SQL type names.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperABKeepFuncao extends CustomSQLiteOpenHelper{

    public static final String TABLE = "abkeepfuncao";
    public static final String ID    = "id";
    public static final String LAUDO_ID= "laudo_id";
    /**
     * The constant is named FRASE_ID, but the column it names is "id_frase", so code using the
     * literal "frase_id" would not match this table.
     */
    public static final String FRASE_ID  = "id_frase";
    public static final String ORDER = "ordem";
    public static final String SELECTED = "selected";
    public static final String VALOR_VALVA = "valor_valva";
    public static final String UNIDADE_MEDIDA_VALVA = "unidade_medida_valva";

    public DBHelperABKeepFuncao(Context context){
        super(context, ID, TABLE);

        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(FRASE_ID, "integer"));
        fields.add(new Fields(LAUDO_ID, "integer"));
        // VALOR_VALVA is typed float, and its unit is kept separately as text in
        // UNIDADE_MEDIDA_VALVA.
        fields.add(new Fields(VALOR_VALVA, "float"));
        fields.add(new Fields(UNIDADE_MEDIDA_VALVA, "text"));
        fields.add(new Fields(ORDER, "integer"));
        fields.add(new Fields(SELECTED, "integer"));
    }
}
