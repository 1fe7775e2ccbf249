/*
 * Defines the "agendaoffline" table of text "date" and "json" columns; AgendaFragment reads cached
 * responses by date and drops the table before each network refresh.
 */
package timo.ecocloud.fragments;

import android.content.Context;

import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class DBHelperAgendaOffline extends CustomSQLiteOpenHelper {

    public static final String TABLE = "agendaoffline";
    public static final String DATE = "date";
    public static final String JSON = "json";

    public DBHelperAgendaOffline(Context context) {
        super(context, DATE, TABLE);
        fields.add(new Fields(DATE, "text"));
        fields.add(new Fields(JSON, "text"));
    }
}
