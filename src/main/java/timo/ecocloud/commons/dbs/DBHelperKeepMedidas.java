/*
 * Declares a table of measurements keyed by medida_key and laudo_id, with a value column and a
 * selected column, registered with the helper base in the order shown.
 */
package timo.ecocloud.commons.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperKeepMedidas extends CustomSQLiteOpenHelper {

    public static final String TABLE = "dkeepmedidas";
    public static final String ID = "id";
    public static final String MEDIDA_KEY = "medida_key";
    public static final String LAUDO_ID = "laudo_id";
    public static final String VALUE = "value";
    public static final String SELECTED = "selected";

    public DBHelperKeepMedidas(Context context) {
        super(context, ID, TABLE);
        this.fields.add(new Fields(ID, "integer"));
        this.fields.add(new Fields(MEDIDA_KEY, "text"));
        // VALUE is the only float column here, so stored measurements keep their fractional parts.
        this.fields.add(new Fields(VALUE, "float"));
        this.fields.add(new Fields(LAUDO_ID, "integer"));
        this.fields.add(new Fields(SELECTED, "integer"));
    }
}
