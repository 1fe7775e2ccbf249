/*
 * Builds the phrase-category screen. It loads every ccategoriafrases row, followed by the
 * top-level custom phrases, into two parallel lists: raw rows and adapter items. Both lists are
 * filled in the same order, so a click position indexes both of them. A click opens
 * NivelNCActivity for a custom phrase, or NivelUmCActivity with the matching categories and the
 * patient JSON for a category.
 */
package timo.ecocloud.laudoC.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.R;
import timo.ecocloud.laudoC.activities.NivelNCActivity;
import timo.ecocloud.laudoC.activities.NivelUmCActivity;
import timo.ecocloud.laudoC.adapters.FrasesCAdapter;
import timo.ecocloud.laudoC.adapters.FrasesCAdapter.ContentValues;
import timo.ecocloud.laudoC.dbs.DBHelperCCategoriaFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCCategorias;
import timo.ecocloud.laudoC.dbs.DBHelperCFrasesCustomizadas;

public class FrasesCFragment extends Fragment {

    /**
     * Raw database rows in list order: every category row first, then the custom rows, read by
     * position in the click handler.
     */
    private List<HashMap<String, String>> result = new ArrayList<>();
    private JSONObject dadosPaciente;

    /**
     * List position that opens its categories in single-selection mode.
     */
    private final static int ESPESSURA = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frases, container, false);
        ListView lvFrases = view.findViewById(R.id.lv_frases);

        List<HashMap<String, String>> data;
        final List<ContentValues> frases = new ArrayList<>();

        final DBHelperCCategoriaFrases dbCategoriaFrase = new DBHelperCCategoriaFrases(getContext());
        // Every category row is loaded without a filter and becomes a non-custom adapter item.
        data = dbCategoriaFrase.all();

        result.addAll(data);

        for(HashMap<String, String> h: data) {
            String id = h.get(DBHelperCCategoriaFrases.ID);
            String nome = h.get(DBHelperCCategoriaFrases.NOME);

            frases.add(new ContentValues(id, nome, false));
        }

        DBHelperCFrasesCustomizadas customizadas = new DBHelperCFrasesCustomizadas(getContext());
        // An empty-string parent id selects only the root custom phrases, not their children.
        data = customizadas.where(DBHelperCFrasesCustomizadas.PARENT_FRASE_TOPICO_ID, "=", "").execute();

        result.addAll(data);

        for(HashMap<String, String> h: data) {
            String frase = h.get(DBHelperCFrasesCustomizadas.FRASE_TOPICO);
            String frase_id = h.get(DBHelperCFrasesCustomizadas.FRASE_TOPICO_ID);
            frases.add(new ContentValues(true, frase, false,  frase_id));
        }

        // Requires an argument bundle holding dadosPaciente, because getArguments() is
        // dereferenced directly.
        String params = getArguments().getString("dadosPaciente");

        try {
            // If parsing fails, the exception is only printed and dadosPaciente stays null, yet
            // the category branch of the click handler calls toString() on it.
            dadosPaciente = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrasesCAdapter frasesCAdapter = new FrasesCAdapter(getActivity(), frases);

        lvFrases.setAdapter(frasesCAdapter);
        frasesCAdapter.notifyDataSetChanged();

        lvFrases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                final Intent intent;
                // Position i is valid in both result and frases because the two lists were
                // appended in the same order.
                final HashMap<String, String> h = result.get(i);
                boolean isPersonalizada = frases.get(i).custom;

                if (isPersonalizada) {
                    intent = new Intent(getActivity(), NivelNCActivity.class);
                    intent.putExtra("TITLE", h.get(DBHelperCFrasesCustomizadas.FRASE_TOPICO));
                    // The row's id string must be numeric, otherwise parseInt throws
                    // NumberFormatException.
                    intent.putExtra(DBHelperCFrasesCustomizadas.FRASE_TOPICO_ID, Integer.parseInt(h.get(DBHelperCFrasesCustomizadas.FRASE_TOPICO_ID)));
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), NivelUmCActivity.class);

                    DBHelperCCategorias dbCategorias = new DBHelperCCategorias(getActivity());

                    ArrayList<HashMap<String, String>> categorias;

                    // Loads the categories whose laudo_aba_id equals the clicked row's href.
                    categorias = dbCategorias.where(DBHelperCCategorias.ABA_ID, "=", h.get(DBHelperCCategoriaFrases.ID), null).execute();

                    boolean isMultiple = true;

                    // Only position 1 turns off multiple selection. For example, clicking the
                    // second row (i = 1) sends IS_MULTIPLE false, and any other category position
                    // sends true.
                    switch (i) {
                        case ESPESSURA:
                            isMultiple = false;
                            break;
                    }

                    intent.putExtra("DADOS_USUARIO", dadosPaciente.toString());
                    intent.putExtra("IS_MULTIPLE", isMultiple);
                    // Both extras are ArrayList or HashMap values, which are Serializable, so the
                    // rows travel through the intent.
                    intent.putExtra("NEW_DATA_CONTEXT", categorias);
                    intent.putExtra("ACTUAL_OBJECT_CONTEXT", h);
                    startActivity(intent);
                }
            }
        });

        return view;
    }
}
