/*
 * Declares the "abkeepadicionaisvalvas" table as four columns: an id, a laudo id and a key/valor
 * text pair. They are appended to the inherited fields list after the base constructor receives ID
 * and the table name.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperABKeepFrasesAdicionaisValvas extends CustomSQLiteOpenHelper{

    public static final String TABLE = "abkeepadicionaisvalvas";
    public static final String ID    = "id";
    public static final String LAUDO_ID = "laudo_id";
    public static final String KEY      = "key";
    public static final String VALOR    = "valor";

    public DBHelperABKeepFrasesAdicionaisValvas(Context context){
        super(context, ID, TABLE);

        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(LAUDO_ID, "integer"));
        fields.add(new Fields(KEY, "text"));
        fields.add(new Fields(VALOR, "text"));

    }
}
