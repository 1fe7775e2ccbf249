/*
 * Describes the ccategoriafrases table by passing the ID column name and the table name to the
 * superclass, then registering an integer href column and a text nome column.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCCategoriaFrases extends CustomSQLiteOpenHelper {
    public final static String TABLE = "ccategoriafrases";
    public final static String ID = "href";
    public final static String NOME = "nome";

    public DBHelperCCategoriaFrases(Context context) {
        // FrasesCFragment lists every row of this table, and each row's href becomes the ABA_ID
        // filter for its categories.
        super(context, ID, TABLE);
        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(NOME, "text"));
    }
}
