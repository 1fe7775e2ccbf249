/*
 * Lists custom phrases. A selectable item appears as a checkbox whose clicks save the selected
 * flag through DBHelperCFrasesCustomizadas and add or remove its entry in the shared static list
 * TabsPageLaudarCAdapter.frases. Any other item appears as text that opens NivelNCActivity for
 * that topic. Rows are recycled through a ViewHolder kept in the view tag, and both listeners are
 * set again on every bind so they capture the item currently shown.
 */
package timo.ecocloud.laudoC.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoC.activities.NivelNCActivity;
import timo.ecocloud.laudoC.dbs.DBHelperCFrasesCustomizadas;

public class FrasesCustomizadasCAdapter extends ArrayAdapter<FrasesCustomizadasCAdapter.ContentValues> {

    public FrasesCustomizadasCAdapter(Context context, List<ContentValues> objects) {
        // -1 is passed as the resource because getView inflates line_frases itself and never uses
        // the superclass layout.
        super(context, -1, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(getContext(), R.layout.line_frases, null);
            holder = new ViewHolder();
            holder.tvValue = view.findViewById(R.id.tvFrase);
            holder.checkable = view.findViewById(R.id.its_checkable);
            view.setTag(holder);
        }
        else holder = (ViewHolder) view.getTag();

        ContentValues frase = getItem(position);

        // Only the checkbox or the text is made visible, so a recycled row shows the right widget
        // for this item.
        if (frase.isSelectable) {
            holder.tvValue.setVisibility(View.GONE);
            holder.checkable.setVisibility(View.VISIBLE);
            holder.checkable.setChecked(frase.isSelected);
            holder.checkable.setText(frase.frase);

            holder.checkable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBHelperCFrasesCustomizadas dbHelperCFrasesCustomizadas = new DBHelperCFrasesCustomizadas(getContext());
                    HashMap<String, String> map = new HashMap<>();
                    // When onClick runs, the CheckBox has already toggled, so isChecked gives the
                    // new state. It is copied to the item and saved as "1" or "0" for the id,
                    // converted to a String.
                    frase.isSelected = holder.checkable.isChecked();
                    String value = holder.checkable.isChecked() ? "1" : "0";
                    map.put("selected", value);
                    dbHelperCFrasesCustomizadas.update(map, String.valueOf(frase.id));

                    // Takes the first row whose frase_topico_id equals the id, so a row must
                    // exist. The lookup runs on every click, including unchecking, where the row
                    // goes unused.
                    ArrayList<HashMap<String, String>> frasesDb = dbHelperCFrasesCustomizadas.where("frase_topico_id", "=", String.valueOf(frase.id)).execute();
                    HashMap<String, String> fraseDb = frasesDb.get(0);

                    if (holder.checkable.isChecked()) {
                        HashMap<String, AdapterObservacao.Observacoes> observacao = new HashMap<>();

                        // Adds a single-key map from the topic text to an Observacoes holding the
                        // parsed topic id, that text and an empty third value.
                        observacao.put(fraseDb.get("frase_topico"), new AdapterObservacao.Observacoes(
                                Integer.parseInt(fraseDb.get("frase_topico_id")),
                                fraseDb.get("frase_topico"),
                                ""
                        ));
                        TabsPageLaudarCAdapter.frases.add(observacao);
                    } else {
                        // Removes entries whose key equals the item's frase, with i-- re-examining
                        // the slot the next entry slid into. This finds the entry added above only
                        // when frase matches the stored frase_topico text.
                        for (int i = 0; i < TabsPageLaudarCAdapter.frases.size(); i++) {
                            String val = frase.frase;
                            for (String key : TabsPageLaudarCAdapter.frases.get(i).keySet()) {
                                if (val.equals(key)) {
                                    TabsPageLaudarCAdapter.frases.remove(i--);
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        } else {
            holder.tvValue.setVisibility(View.VISIBLE);
            holder.checkable.setVisibility(View.GONE);
            holder.tvValue.setText(frase.frase);
            // The topic text goes as TITLE and the int id as frase_topico_id; for example, an item
            // with id 7 starts NivelNCActivity with frase_topico_id 7.
            holder.tvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), NivelNCActivity.class);
                    intent.putExtra("TITLE", frase.frase);
                    intent.putExtra("frase_topico_id", frase.id);
                    getContext().startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * isSelectable chooses checkbox or text display; isSelected is the checkbox state, updated on
     * each click.
     */
    public static class ContentValues {
        public int id;
        public String frase;
        public boolean isSelectable;
        public boolean isSelected;

        public ContentValues(int id, String frase, boolean isSelectable, boolean isSelected) {
            this.id = id;
            this.frase = frase;
            this.isSelectable = isSelectable;
            this.isSelected = isSelected;
        }
    }

    private class ViewHolder {
        TextView tvValue;
        CheckBox checkable;
    }
}
