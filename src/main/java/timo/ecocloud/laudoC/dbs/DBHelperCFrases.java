/*
 * Describes the cfrases table, whose rows hold phrase text with its version, parameter type,
 * position and selection flag.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCFrases extends CustomSQLiteOpenHelper {
    public final static String TABLE = "cfrases";
    public final static String ID = "frase_id";
    public final static String VERSAO_FRASE_ID = "versao_frase_id";
    public final static String TIPO_PARAMETRO_ID = "tipo_parametro_id";
    public final static String FRASE = "frase_comentario";
    public final static String ORDEM = "ordem";
    /**
     * Integer flag column, which ComentariosCFragment sets to "0" when an observation is removed.
     */
    public final static String SELECTED = "selected";
    public final static String FRASE_LAUDO_ID = "frase_laudo_id";

    public DBHelperCFrases(Context context) {
        // The superclass receives FRASE_LAUDO_ID rather than ID, so frase_id is registered below
        // as an ordinary integer column.
        super(context, FRASE_LAUDO_ID, TABLE);

        fields.add(new Fields(FRASE_LAUDO_ID, "integer"));
        fields.add(new Fields(VERSAO_FRASE_ID, "integer"));
        fields.add(new Fields(TIPO_PARAMETRO_ID, "integer"));
        fields.add(new Fields(FRASE, "text"));
        fields.add(new Fields(ID, "integer"));
        fields.add(new Fields(ORDEM, "integer"));
        fields.add(new Fields(SELECTED, "integer"));

    }
}
