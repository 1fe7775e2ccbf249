/*
 * Describes the "abfuncoes" table to the shared helper base. Public constants name each column
 * once, so queries elsewhere can use the same names. The constructor hands the table name and one
 * column to the base class, then appends sixteen column-and-type pairs to the inherited fields
 * list.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperABFuncoes extends CustomSQLiteOpenHelper{

    public static final String TABLE      = "abfuncoes";
    public static final String FUNCAO_NAME  = "funcao";
    public static final String VALUE = "value";
    public static final String FUNCAO_ID    = "funcao_id";
    public static final String FUNCAO_LOCAL_ID = "funcao_local_id";
    public static final String FUNCAO_LOCAL   = "funcao_local";
    public static final String FRASE_FUNCAO_ID = "frase_funcao_id";
    public static final String SITUACAO_FUNCAO_ID = "situacao_funcao_id";
    public static final String SITUACAO_FUNCAO = "situacao_funcao";
    public static final String FRASE_LAUDO     = "frase_laudo";
    public static final String FRASE_ID        = "frase_id";
    public static final String FRASE_OBSERVACAO  = "frase_observacao";
    public static final String SELECTED     = "selected";
    public static final String UNIT         = "unit";
    public static final String SITUACAO_HAS_MEASURE = "has_measure";
    public static final String SITUACAO_IS_CM = "is_cm";
    public static final String ORDER = "ordem";

    public DBHelperABFuncoes(Context context){
        // FRASE_FUNCAO_ID, not FUNCAO_ID, is the column passed to the base constructor with the
        // table name.
        super(context, FRASE_FUNCAO_ID, TABLE);

        fields.add(new Fields(FUNCAO_NAME, "text"));
        fields.add(new Fields(VALUE, "text"));
        fields.add(new Fields(FUNCAO_ID, "integer"));
        fields.add(new Fields(FUNCAO_LOCAL_ID, "integer"));
        fields.add(new Fields(FUNCAO_LOCAL, "text"));
        fields.add(new Fields(FRASE_FUNCAO_ID, "integer"));
        fields.add(new Fields(SITUACAO_FUNCAO_ID, "integer"));
        fields.add(new Fields(SITUACAO_FUNCAO, "text"));
        fields.add(new Fields(FRASE_LAUDO, "text"));
        // FRASE_ID is registered as text, while the other id columns here are integer.
        fields.add(new Fields(FRASE_ID, "text"));
        fields.add(new Fields(FRASE_OBSERVACAO, "text"));
        fields.add(new Fields(SELECTED, "integer"));
        fields.add(new Fields(UNIT, "text"));
        // ORDER is appended before SITUACAO_HAS_MEASURE and SITUACAO_IS_CM, so the field list
        // order differs from the order the constants are declared in. Both of those flags are
        // typed text rather than integer.
        fields.add(new Fields(ORDER, "integer"));
        fields.add(new Fields(SITUACAO_HAS_MEASURE, "text"));
        fields.add(new Fields(SITUACAO_IS_CM, "text"));
    }
}
