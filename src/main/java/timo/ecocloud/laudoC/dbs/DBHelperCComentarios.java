/*
 * Describes the ccomentarios table by handing the comment id column and the table name to
 * CustomSQLiteOpenHelper, then appending four column definitions to the inherited fields list.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCComentarios extends CustomSQLiteOpenHelper {
    public final static String TABLE = "ccomentarios";
    public final static String ID = "comentario_laudo_id";
    public final static String COMENTARIO = "comentario";
    public final static String VERSAO_FRASE_ID = "versao_frase_id";
    public final static String ORDEM = "ordem";

    public DBHelperCComentarios(Context context) {
        super(context, ID, TABLE);

        // Each Fields pairs a column name with a type string, and the list keeps them in the order
        // they are added here.
        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(COMENTARIO, "text"));
        fields.add(new Fields(VERSAO_FRASE_ID, "integer"));
        fields.add(new Fields(ORDEM, "integer"));
    }
}
