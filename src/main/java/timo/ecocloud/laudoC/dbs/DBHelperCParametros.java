/*
 * Describes the cparametros table of parameters, each of which belongs to a category through
 * categoria_id.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCParametros extends CustomSQLiteOpenHelper {
    public final static String TABLE = "cparametros";
    public final static String ID = "parametro_id";
    public final static String PARAMETRO = "parametro";
    public final static String CATEGORIA_ID = "categoria_id";

    public DBHelperCParametros(Context context) {
        super(context, ID, TABLE);

        fields.add(new Fields(ID, "integer"));
        // Uses the same column name as the key of ccategorias, and is registered before the
        // parametro text column.
        fields.add(new Fields(CATEGORIA_ID, "integer"));
        fields.add(new Fields(PARAMETRO, "text"));
    }
}
