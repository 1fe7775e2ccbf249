/*
 * Declares the dimpressodiagnostico table for CustomSQLiteOpenHelper, with href given to the base
 * constructor as the key column.
 */
package timo.ecocloud.laudoD.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

/**
 * DataBase helper declaration class
 */

public class DBHelperDID extends CustomSQLiteOpenHelper {
    public static final String TABLE = "dimpressodiagnostico";
    /**
     * The constants differ from their column names: ID is the integer href column, and
     * IMPRESSO_DIAGNOSTICO is nome.
     */
    public static final String ID = "href";
    public static final String IMPRESSO_DIAGNOSTICO = "nome";
    public static final String LAUDO_ID = "laudoid";

    public DBHelperDID(Context context) {
        super(context, ID, TABLE);
        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(IMPRESSO_DIAGNOSTICO, "text"));
        fields.add(new Fields(LAUDO_ID, "text"));
    }
}
