/*
 * Describes the cfrasescustomizadas table of custom topic phrases. Each row can point to a parent
 * phrase through parent_frase_topico_id, which builds a tree, and carries selected and end_of_line
 * integer flags.
 */
package timo.ecocloud.laudoC.dbs;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperCFrasesCustomizadas extends CustomSQLiteOpenHelper {
    public final static String TABLE = "cfrasescustomizadas";
    public final static String FRASE_TOPICO_ID = "frase_topico_id";
    public final static String TOPICO_CUSTOMIZADO_ID = "topico_customizado_id";
    public final static String FRASE_TOPICO = "frase_topico";
    /**
     * FrasesCFragment selects rows whose parent id equals the empty string and lists them as
     * top-level custom phrases.
     */
    public final static String PARENT_FRASE_TOPICO_ID = "parent_frase_topico_id";
    public final static String SELECTED = "selected";
    public final static String TOPICO = "topico";
    public final static String END_OF_LINE = "end_of_line";

    public DBHelperCFrasesCustomizadas(Context context) {
        super(context, FRASE_TOPICO_ID, TABLE);

        // Only the six columns added here are registered, and the TOPICO constant is not among
        // them.
        fields.add(new Fields(FRASE_TOPICO_ID, "integer"));
        fields.add(new Fields(TOPICO_CUSTOMIZADO_ID, "integer"));
        fields.add(new Fields(FRASE_TOPICO, "text"));
        fields.add(new Fields(PARENT_FRASE_TOPICO_ID, "integer"));
        fields.add(new Fields(SELECTED, "integer"));
        fields.add(new Fields(END_OF_LINE, "integer"));
    }
}
