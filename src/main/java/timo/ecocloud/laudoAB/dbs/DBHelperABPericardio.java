/*
 * Declares the "abpericardios" table for the shared helper base. The constructor passes
 * FRASE_PERICARDIO_ID and the table name to the base class, then appends twelve column-and-type
 * pairs to the inherited fields list. Each row holds an id and a text column for each of
 * pericardio, categoria and situacao, plus the frase text columns and the selected and ordem
 * integers.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperABPericardio extends CustomSQLiteOpenHelper{

    public static final String TABLE      = "abpericardios";
    public static final String PERICARDIO_ID = "pericardio_id";
    public static final String PERICARDIO  = "pericardio";
    public static final String CATEGORIA_PERICARDIO_ID  = "categoria_pericardio_id";
    public static final String CATEGORIA = "categoria";
    public static final String FRASE_PERICARDIO_ID = "frase_pericardio_id";
    public static final String SITUACAO_PERICARDIO_ID = "situacao_pericardio_id";
    public static final String SITUACAO_PERICARDIO = "situacao_pericardio";
    public static final String FRASE_LAUDO     = "frase_laudo";
    public static final String FRASE_ID        = "frase_id";
    public static final String FRASE_OBSERVACAO  = "frase_observacao";
    public static final String SELECTED     = "selected";
    public static final String ORDER = "ordem";

    public DBHelperABPericardio(Context context){
        // Of the several id columns, FRASE_PERICARDIO_ID is the one handed to the base
        // constructor, following the same pattern as DBHelperABFuncoes.
        super(context, FRASE_PERICARDIO_ID, TABLE);

        // Fields is written here as CustomSQLiteOpenHelper.Fields; it is the same nested type the
        // other helpers reach unqualified through inheritance.
        fields.add(new CustomSQLiteOpenHelper.Fields(PERICARDIO_ID, "integer"));
        fields.add(new CustomSQLiteOpenHelper.Fields(PERICARDIO, "text"));
        fields.add(new CustomSQLiteOpenHelper.Fields(CATEGORIA_PERICARDIO_ID, "integer"));
        fields.add(new CustomSQLiteOpenHelper.Fields(CATEGORIA, "text"));
        fields.add(new CustomSQLiteOpenHelper.Fields(FRASE_PERICARDIO_ID, "integer"));
        fields.add(new CustomSQLiteOpenHelper.Fields(SITUACAO_PERICARDIO_ID, "integer"));
        fields.add(new CustomSQLiteOpenHelper.Fields(SITUACAO_PERICARDIO, "text"));
        fields.add(new CustomSQLiteOpenHelper.Fields(FRASE_LAUDO, "text"));
        // FRASE_ID is typed text, although every other id column in this table is integer.
        fields.add(new CustomSQLiteOpenHelper.Fields(FRASE_ID, "text"));
        fields.add(new CustomSQLiteOpenHelper.Fields(FRASE_OBSERVACAO, "text"));
        fields.add(new CustomSQLiteOpenHelper.Fields(SELECTED, "integer"));
        fields.add(new CustomSQLiteOpenHelper.Fields(ORDER, "integer"));
    }
}
