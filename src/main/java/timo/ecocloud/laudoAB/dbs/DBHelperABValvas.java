/*
 * Declares the "abvalvas" table: the constructor passes SITUACAO_ATRIBUTO_ID and the table name to
 * the base class, then appends fourteen columns. Each row pairs an id with text for each of
 * valvula, atributo and situacao. It then holds the frase text columns, edited and selected
 * markers, a float value with its text unit, and an ordem column.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperABValvas extends CustomSQLiteOpenHelper{

    public static final String TABLE      = "abvalvas";
    public static final String VALVULA_ID = "valvula_id";
    public static final String VALVULA    = "valvula";
    public static final String ATRIBUTO_VALVULA_ID  = "atributo_valvula_id";
    public static final String ATRIBUTO_VALVULA     = "atributo_valvula";
    public static final String SITUACAO_ATRIBUTO_ID = "situacao_atributo_id";
    public static final String SITUACAO_ATRIBUTO    = "situacao_atributo";
    public static final String FRASE_LAUDO     = "frase_laudo";
    public static final String FRASE_ID        = "frase_id";
    public static final String FRASE_OBSERVACAO  = "frase_observacao";
    public static final String EDITED     = "edited";
    public static final String SELECTED     = "selected";
    public static final String VALOR_VALVA = "valor_valva";
    public static final String UNIDADE_MEDIDA_VALVA = "unidade_medida_valva";
    public static final String ORDER = "ordem";

    public DBHelperABValvas(Context context){
        // The situacao_atributo_id column, not valvula_id or atributo_valvula_id, is the one given
        // to the base constructor.
        super(context, SITUACAO_ATRIBUTO_ID, TABLE);

        fields.add(new Fields(VALVULA_ID, "integer"));
        fields.add(new Fields(VALVULA,"text"));
        fields.add(new Fields(ATRIBUTO_VALVULA_ID,"integer"));
        fields.add(new Fields(ATRIBUTO_VALVULA,"text"));
        fields.add(new Fields(SITUACAO_ATRIBUTO_ID,"integer"));
        fields.add(new Fields(SITUACAO_ATRIBUTO,"text"));
        fields.add(new Fields(FRASE_LAUDO,"text"));
        fields.add(new Fields(FRASE_ID,"text"));
        fields.add(new Fields(FRASE_OBSERVACAO,"text"));
        // EDITED is typed text while SELECTED is integer; DBHelperABKeepValvas also types edited
        // as text.
        fields.add(new Fields(EDITED,"text"));
        fields.add(new Fields(SELECTED,"integer"));
        fields.add(new Fields(VALOR_VALVA,"float"));
        fields.add(new Fields(UNIDADE_MEDIDA_VALVA,"text"));
        fields.add(new Fields(ORDER,"integer"));

    }
}
