/*
 * Describes the cfrasesreferencias table, with its column names written inline as string literals
 * rather than as constants.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCFrasesReferencias extends CustomSQLiteOpenHelper {
    public final static String TABLE = "cfrasesreferencias";

    public DBHelperCFrasesReferencias(Context context) {
        // The superclass receives referencia_id, while frase_referencia_id is registered as a
        // separate integer column.
        super(context, "referencia_id", TABLE);

        fields.add(new Fields("frase_referencia_id", "integer"));
        fields.add(new Fields("versao_frase_id", "integer"));
        fields.add(new Fields("referencia_id", "integer"));
        fields.add(new Fields("referencia", "text"));
        // Four real columns hold min and max bounds as two pairs, one suffixed masc and one
        // suffixed fem.
        fields.add(new Fields("min_masc", "real"));
        fields.add(new Fields("max_masc", "real"));
        fields.add(new Fields("min_fem", "real"));
        fields.add(new Fields("max_fem", "real"));
        fields.add(new Fields("ordem", "integer"));
    }
}
