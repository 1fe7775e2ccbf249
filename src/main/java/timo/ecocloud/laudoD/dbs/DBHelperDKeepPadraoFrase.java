/*
 * Declares the dkeeppadraofrase table for CustomSQLiteOpenHelper, with id given to the base
 * constructor. It has four columns: id, frase_id and laudo_id as integers, and editada as text.
 */
package timo.ecocloud.laudoD.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

/**
 *  DataBase helper declaration class
 */
public class DBHelperDKeepPadraoFrase extends CustomSQLiteOpenHelper{
    public static final String TABLE = "dkeeppadraofrase";
    public static final String ID = "id";
    public static final String FRASE_ID = "frase_id";
    public static final String EDITADA = "editada";
    public static final String LAUDO_ID = "laudo_id";

    public DBHelperDKeepPadraoFrase(Context context) {
        super(context, ID, TABLE);
        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(FRASE_ID, "integer"));
        fields.add(new Fields(EDITADA, "text"));
        fields.add(new Fields(LAUDO_ID, "integer"));
    }
}
