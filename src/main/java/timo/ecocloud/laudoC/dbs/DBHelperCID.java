/*
 * Describes the cimpressodiagnostico table, which uses the same href and nome column names as
 * ccategoriafrases.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCID extends CustomSQLiteOpenHelper {
    public final static String TABLE = "cimpressodiagnostico";
    public final static String ID = "href";
    public final static String IMPRESSO_DIAGNOSTICO = "nome";
    public final static String LAUDO_ID = "laudoid";

    public DBHelperCID(Context context) {
        super(context, ID, TABLE);

        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(IMPRESSO_DIAGNOSTICO, "text"));
        // laudoid is registered as text, unlike the integer laudo_id column in ckeepfrases.
        fields.add(new Fields(LAUDO_ID, "text"));
    }
}
