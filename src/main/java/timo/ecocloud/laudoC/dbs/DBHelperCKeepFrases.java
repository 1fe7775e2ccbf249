/*
 * Describes the ckeepfrases table, whose rows tie a frase_id and a laudo_id to an editada text
 * value.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCKeepFrases extends CustomSQLiteOpenHelper {
    public final static String TABLE = "ckeepfrases";
    public final static String ID = "id";
    public final static String FRASE_ID = "frase_id";
    public final static String EDITADA = "editada";
    public final static String LAUDO_ID = "laudo_id";

    public DBHelperCKeepFrases(Context context) {
        super(context, ID, TABLE);

        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(FRASE_ID, "integer"));
        // Stored as text, so any edited content is kept as a string.
        fields.add(new Fields(EDITADA, "text"));
        fields.add(new Fields(LAUDO_ID, "integer"));
    }
}
