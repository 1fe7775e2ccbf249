/*
 * Binds a list of selectable patterns to checkbox rows and keeps the dfrases table and a saved
 * pattern title in step with them. Each row looks up its own dfrases record by the pattern's id to
 * decide whether its box is ticked. A click clears the selection, edit flag and edited comment for
 * the pattern's whole versao_frase_id group. It then writes the new tick state for that pattern,
 * saves its title under the PADRAO_LAUDO_D defaults and redraws the list. When some record is
 * already marked edited, the user must confirm first.
 */
package timo.ecocloud.laudoD.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.laudoD.dbs.DBHelperDFrases;
import timo.ecocloud.supports.UserDefaults;

/**
 * Custom CheckBox's ArrayAdapter declaration
 */
public class CustomPadroesAdapter extends ArrayAdapter<CustomPadroesAdapter.Padrao> {
    private LayoutInflater inflater = null;

    /**
     * One pattern row. An id of -1, set through the one-argument constructor, is used elsewhere to
     * mean that no pattern is selected. versaoFraseId has no accessor and is read directly by
     * setChanges.
     */
    public static class Padrao {
        private int id;
        private int versaoFraseId;
        private String padrao;
        private String comentario;

        public Padrao(int id, int versaoFraseId, String padrao, String comentario) {
            this.id = id;
            this.versaoFraseId = versaoFraseId;
            this.padrao = padrao;
            this.comentario = comentario;
        }

        public Padrao() {
        }

        public String getPadrao() {
            return padrao;
        }

        public void setPadrao(String padrao) {
            this.padrao = padrao;
        }

        public Padrao(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getComentario() {
            return comentario;
        }

        public void setComentario(String comentario) {
            this.comentario = comentario;
        }
    }

        /**
         * Caches the row's checkbox in the view's tag, so a recycled row skips findViewById.
         */
        public static class ViewHolder{
            public CheckBox checkBox;
        }

    public CustomPadroesAdapter(Context context, List<Padrao> list) {
        // No layout resource is passed (-1) because getView inflates line_padroes itself.
        super(context, -1, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int position, View contentView, ViewGroup parent) {

        final ViewHolder holder;

        if(contentView == null) {
            contentView = inflater.inflate(R.layout.line_padroes, null);
            holder = new ViewHolder();
            holder.checkBox = contentView.findViewById(R.id.line_padroes_checkbox);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        final Padrao padrao = getItem(position);
        // Expects at least one dfrases record for this pattern's id; with none, get(0) throws
        // IndexOutOfBoundsException.
        HashMap<String, String> item = new DBHelperDFrases(getContext())
                .where(DBHelperDFrases.FRASE_CONDICAO_ID, "=", padrao.id)
                .execute().get(0);

        holder.checkBox.setText(padrao.padrao);
        holder.checkBox.setChecked(getState(item.get(DBHelperDFrases.SELECTED)));

        // Drawing a row that is stored as selected also saves its title, so the saved title
        // follows whichever selected row was bound last.
        if(item.get(DBHelperDFrases.SELECTED).equals("1"))
            savePatternToDefaults(padrao);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // By the time onClick runs, the CheckBox has already toggled, so setChanges reads
                // the new state from isChecked.
                if(new DBHelperDFrases(getContext()).where(DBHelperDFrases.EDITED, "=", 1).execute().size() > 0) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.app_name)
                            .setCancelable(false)
                            .setMessage(getContext().getString(R.string.str_alert_change_frase))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    setChanges(padrao, holder);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining leaves the database unchanged, and rebinding reads
                                    // the stored state back, which undoes the visual toggle.
                                    notifyDataSetChanged();
                                }
                            }).show();
                }else
                    setChanges(padrao, holder);
            }
        });


        return contentView;
    }

    private void setChanges(Padrao padrao, ViewHolder holder) {

        // The clear is keyed on versao_frase_id, so every record sharing this pattern's version
        // loses its selection and edit. The write below is keyed by the default frase_condicao_id
        // and sets only this pattern's record. Running the write second keeps it from being reset
        // by the clear.
        DBHelperDFrases versaoHelper = new DBHelperDFrases(getContext());
        versaoHelper.setPrimaryKey(DBHelperDFrases.VERSAO_FRASE_ID);
        HashMap<String, String> versaoValues = new HashMap();
        versaoValues.put(DBHelperDFrases.SELECTED, "0");
        versaoValues.put(DBHelperDFrases.EDITED, "0");
        versaoValues.put(DBHelperDFrases.COMENTARIO_EDITED,"");
        versaoHelper.update(versaoValues, String.valueOf(padrao.versaoFraseId));

        DBHelperDFrases dBhelper = new DBHelperDFrases(getContext());
        HashMap<String, String> map = new HashMap();
        map.put(DBHelperDFrases.SELECTED, holder.checkBox.isChecked() ? "1" : "0" );
        dBhelper.update(map, String.valueOf(padrao.id));

        savePatternToDefaults(padrao);

        notifyDataSetChanged();
    }

    private void savePatternToDefaults(Padrao padrao) {
        UserDefaults defaults = new UserDefaults(getContext(), "PADRAO_LAUDO_D");
        defaults.write("padraoTitle", padrao.getPadrao());
    }

    /**
     * True only when selected, read as text, parses to 1. Null gives false, and text that is not
     * an integer throws NumberFormatException.
     */
    public static boolean getState(Object selected) {
        return selected != null && Integer.parseInt("" + selected) == 1;
    }
}
