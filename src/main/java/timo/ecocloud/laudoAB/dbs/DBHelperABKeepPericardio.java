/*
 * Declares the "abkeeppericardio" table with three integer columns (id, laudo id and frase id),
 * registered after the base constructor receives ID and the table name.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperABKeepPericardio extends CustomSQLiteOpenHelper {

    public static final String TABLE = "abkeeppericardio";
    public static final String ID = "id";
    public static final String FRASE_ID = "frase_id";
    public static final String LAUDO_ID = "laudo_id";

    public DBHelperABKeepPericardio(Context context) {
        super(context, ID, TABLE);
        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(LAUDO_ID, "integer"));
        fields.add(new Fields(FRASE_ID, "integer"));
    }
}
