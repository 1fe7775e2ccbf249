/*
 * Declares a table that records a model name and a save type for each laudo_id. The constructor
 * passes the id column and the table name to the helper base and registers four typed columns.
 */
package timo.ecocloud.commons.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperKeepLaudosEmAndamento extends CustomSQLiteOpenHelper {

    public static final String TABLE = "dkeepemandamento";
    public static final String LAUDO_ID = "laudo_id";
    public static final String ID = "id";
    public static final String MODELO_LAUDO = "modelo_laudo";
    public static final String SAVE_TYPE = "save_type";
    /**
     * These two constants are not added to the fields list; only SAVE_TYPE is registered as a
     * column.
     */
    public static final String SAVE_TYPE_LAUDANDO = "save_type_laudando";
    public static final String SAVE_TYPE_GUARDANDO = "save_type_guardando";

    public DBHelperKeepLaudosEmAndamento(Context context) {
        super(context, ID, TABLE);
        this.fields.add(new Fields(ID, "integer"));
        this.fields.add(new Fields(LAUDO_ID, "integer"));
        this.fields.add(new Fields(MODELO_LAUDO, "text"));
        this.fields.add(new Fields(SAVE_TYPE, "text"));
    }
}
