/*
 * Lists pericardium phrases from DBHelperABPericardio in two categories, each preceded by a grey
 * header row. Phrase rows are checkboxes whose state comes from the "selected" column, read again
 * on every bind. A click first clears "selected" for its whole category and then stores the
 * clicked box's state. At most one phrase per category ends selected, and the list redraws from
 * the database.
 */
package timo.ecocloud.laudoAB.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.laudoAB.dbs.DBHelperABPericardio;

public class LaudarPericardioFragment extends Fragment {

    /**
     * Saved in onCreateView because the adapter's getView inflates rows with it.
     */
    private LayoutInflater inflater;
    /**
     * Matched against categoria_pericardio_id both when loading and when clearing a category.
     */
    private static final int DERRAME = 1;
    private static final int ESPESSAMENTO = 2;


    private class ViewHolder {
        public TextView tv;
        public CheckBox cb;
    }

    /**
     * Header rows use the two-argument constructor, so their categoria stays 0.
     */
    private class Pericardio {
        public int id;
        public String frase;
        public int categoria;

        public Pericardio(int id, String frase) {
            this.id = id;
            this.frase = frase;
        }

        public Pericardio(int categoria, int id, String frase) {
            this.categoria = categoria;
            this.id = id;
            this.frase = frase;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_laudar_pericardio, container, false);
        ListView lv = view.findViewById(R.id.lv_laudar_pericardio);

        List<Pericardio> pericardioList = new ArrayList<>();
        List<HashMap<String, String>> derrames = new DBHelperABPericardio(getActivity()).where("categoria_pericardio_id", "=", DERRAME).execute();
        List<HashMap<String, String>> espessamentos = new DBHelperABPericardio(getActivity()).where("categoria_pericardio_id", "=", ESPESSAMENTO).execute();

        // Header marker: id -1 makes getView draw a grey label instead of a checkbox.
        pericardioList.add(new Pericardio(-1, "Derrame"));
        for (HashMap<String, String> derrame : derrames) {
            // frase_pericardio_id is parsed as an int, so a non-numeric value would throw
            // NumberFormatException while the view is built.
            pericardioList.add(new Pericardio(DERRAME, Integer.parseInt(derrame.get("frase_pericardio_id")), derrame.get("frase_laudo")));
        }

        pericardioList.add(new Pericardio(-1, "Espessamento"));
        for (HashMap<String, String> espessamento : espessamentos) {
            pericardioList.add(new Pericardio(ESPESSAMENTO, Integer.parseInt(espessamento.get("frase_pericardio_id")), espessamento.get("frase_laudo")));
        }

        PericardioAdapter adapter = new PericardioAdapter(getActivity(), pericardioList);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        return view;
    }

    /**
     * Parses the value's text form: "1" gives true, null or any other number gives false, and
     * non-numeric text throws.
     */
    public static boolean getState(Object obj) {
        return obj != null && Integer.parseInt(obj + "") == 1;
    }

    private class PericardioAdapter extends ArrayAdapter<Pericardio> {

        public PericardioAdapter(Context context, List<Pericardio> objects) {
            // No layout resource is given because getView inflates line_medida itself.
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;
            // Recycled rows reuse the ViewHolder stored in the tag instead of searching the views
            // again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.line_medida, null);

                vh = new ViewHolder();
                vh.tv = convertView.findViewById(R.id.line_tv_name);
                vh.cb = convertView.findViewById(R.id.line_cb_medida);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final Pericardio item = this.getItem(position);

            // Only phrase rows have positive ids, while headers carry -1.
            if (item.id > 0) {
                vh.tv.setVisibility(View.GONE);
                vh.cb.setVisibility(View.VISIBLE);

                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.cb.setText(item.frase);


                // Reads the row's current state from the database on each bind, using the first
                // matching record.
                HashMap<String, String> frase = new DBHelperABPericardio(getActivity()).where("frase_pericardio_id", "=", item.id).execute().get(0);
                vh.cb.setChecked(getState(frase.get("selected")));

                vh.cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DBHelperABPericardio dbHelper = new DBHelperABPericardio(getActivity());
                        // Switching the key to the category makes this update reset every phrase
                        // in item.categoria. For example, clicking a DERRAME phrase first sets all
                        // category 1 rows to "0".
                        dbHelper.setPrimaryKey("categoria_pericardio_id");
                        HashMap<String, String> data = new HashMap<>();
                        data.put("selected", "0");
                        dbHelper.update(data, String.valueOf(item.categoria));

                        // A fresh helper is used so the category key set above does not apply to
                        // this second update.
                        dbHelper = new DBHelperABPericardio(getActivity());
                        data = new HashMap<>();
                        data.put("selected", vh.cb.isChecked() ? "1" : "0");
                        dbHelper.update(data, String.valueOf(item.id));

                        // Redrawing re-reads each row's state, so the other boxes in the category
                        // show as cleared.
                        notifyDataSetChanged();
                    }
                });
            } else {
                vh.tv.setVisibility(View.VISIBLE);
                vh.tv.setText(item.frase);
                // Headers get a grey background and hide the checkbox, and phrase rows reset it to
                // white.
                convertView.setBackgroundColor(Color.parseColor("#dddddd"));

                vh.cb.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
