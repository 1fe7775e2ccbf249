/*
 * Declares the table that holds observation and comment phrases linked by laudo_id. The
 * constructor passes the id column and the table name to the helper base class, then appends each
 * column to the inherited fields list as a name and SQL type pair, in the order shown.
 */
package timo.ecocloud.commons.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperKeepComentariosObservacoes extends CustomSQLiteOpenHelper {

    public static final String TABLE = "ckeepcomentarios";
    public static final String ID = "id";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String ORDER = "ordem";
    public static final String SHOWING = "showing";
    public static final String LAUDO_ID = "laudo_id";
    public static final String NUMBER = "number";
    public static final String UNIT = "unit";


    public DBHelperKeepComentariosObservacoes(Context context) {
        super(context, ID, TABLE);
        this.fields.add(new Fields(ID, "integer"));
        this.fields.add(new Fields(KEY, "text"));
        this.fields.add(new Fields(VALUE, "text"));
        this.fields.add(new Fields(ORDER, "integer"));
        // SHOWING is declared as an integer, so a visibility flag is stored here as a number.
        this.fields.add(new Fields(SHOWING, "integer"));
        this.fields.add(new Fields(LAUDO_ID, "integer"));
        // The number and unit columns are text, not numeric.
        this.fields.add(new Fields(NUMBER, "text"));
        this.fields.add(new Fields(UNIT, "text"));
    }
}
