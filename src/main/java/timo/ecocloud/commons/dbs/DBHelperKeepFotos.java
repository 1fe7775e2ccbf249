/*
 * Declares a table of photo URLs linked by laudo_id. The constructor gives the id column and the
 * table name to the helper base and registers three columns as name and SQL type pairs.
 */
package timo.ecocloud.commons.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperKeepFotos extends CustomSQLiteOpenHelper {

    public static final String TABLE = "dkeepfotos";
    public static final String ID = "id";
    public static final String URL = "url";
    public static final String LAUDO_ID = "laudo_id";

    public DBHelperKeepFotos(Context context) {
        super(context, ID, TABLE);
        this.fields.add(new Fields(ID, "integer"));
        this.fields.add(new Fields(URL, "text"));
        this.fields.add(new Fields(LAUDO_ID,"integer"));
    }
}
