/*
 * Describes the ctipoparametros table of parameter types, each of which points to its parameter
 * through parametro_id.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCTipoParametros extends CustomSQLiteOpenHelper {
    public final static String TABLE = "ctipoparametros";
    public final static String ID = "tipo_parametro_id";
    public final static String PARAMETRO_ID = "parametro_id";
    public final static String TIPO_PARAMETRO = "tipo_parametro";

    public DBHelperCTipoParametros(Context context) {
        super(context, ID, TABLE);

        fields.add(new Fields(ID, "integer"));
        // The type's own id shares its column name with tipo_parametro_id in cfrases.
        fields.add(new Fields(PARAMETRO_ID, "integer"));
        fields.add(new Fields(TIPO_PARAMETRO, "text"));
    }
}
