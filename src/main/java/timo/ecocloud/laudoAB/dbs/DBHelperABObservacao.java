/*
 * Declares the "abobservacao" table with a text observation column and an integer observacao_id
 * column, which is also passed to the base constructor with the table name.
 */
package timo.ecocloud.laudoAB.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperABObservacao extends CustomSQLiteOpenHelper{

    public static final String TABLE = "abobservacao";
    public static final String ID    = "observacao_id";
    public static final String OBSERVACAO   = "observacao";

    public DBHelperABObservacao(Context context){
        super(context, ID, TABLE);

        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(OBSERVACAO, "text"));
    }
}
