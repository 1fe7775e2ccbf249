/*
 * Describes the ccategorias table. Each category row carries the id of the tab it belongs to, and
 * FrasesCFragment filters on that id when a category phrase is clicked.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCCategorias extends CustomSQLiteOpenHelper {
    public final static String TABLE = "ccategorias";
    public final static String ID = "categoria_id";
    /**
     * Matched against the href of a ccategoriafrases row in FrasesCFragment's category lookup.
     */
    public final static String ABA_ID = "laudo_aba_id";
    public final static String CATEGORIA = "categoria";

    public DBHelperCCategorias(Context context) {
        super(context, ID, TABLE);
        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(ABA_ID, "integer"));
        fields.add(new Fields(CATEGORIA, "text"));
    }
}
