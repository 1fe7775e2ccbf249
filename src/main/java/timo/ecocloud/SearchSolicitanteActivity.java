/*
 * Lets the user pick one Medico from a list passed in by the caller and returns the choice. The
 * list arrives as a JSON array string in the medicos extra and is parsed into medicosDataSource
 * (the full set) and medicos (the set currently shown). Each change to the search text rebuilds
 * medicos and sets a new adapter. Tapping a row puts that entry's fields into the intent and
 * finishes with result code 99.
 */
package timo.ecocloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.pojos.Medico;
import timo.ecocloud.supports.Utils;

public class SearchSolicitanteActivity extends AppCompatActivity {

    protected ListView listView;
    private SearchView mSearchView;
    /**
     * Rows on screen. A new list replaces it on each query change, and both the adapter and the
     * click handler read from it.
     */
    private List<Medico> medicos = new ArrayList<>();
    /**
     * Full parsed list, never filtered, used as the source for every search.
     */
    private List<Medico> medicosDataSource = new ArrayList<>();
    /**
     * Tracks whether the search field has focus, so the click handler knows when to toggle the
     * keyboard.
     */
    Boolean searchViewFocus = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_solicitante);

        listView = (ListView) findViewById(R.id.solicitante_search_lv);
        mSearchView = (SearchView) findViewById(R.id.solicitante_search_view);
        setSearchView();

        Utils.setBar(this.getSupportActionBar(), "Selecionar solicitante");
        Bundle bundle = getIntent().getExtras();
        String json = bundle.get("medicos").toString();
        try {
            JSONArray array = new JSONArray(json);
            // optString gives an empty string for a missing key. A parse error stops the loop, and
            // entries parsed before it stay in both lists.
            for(int i = 0; i < array.length(); i++){
                JSONObject solicitante = (JSONObject) array.get(i);
                Medico medico = new Medico(solicitante.optString("nome"),
                        solicitante.optString("email"), solicitante.optString("crm"), solicitante.optString("uf"));
                medicos.add(medico);
                medicosDataSource.add(medico);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Adapter adapter = new Adapter(this, medicos);

        listView.setAdapter(adapter);

        // ClickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                // medicos is the filtered list the adapter shows, so position matches the tapped
                // row.
                Medico medico = medicos.get(position);
                intent.putExtra("nome", medico.nome);
                intent.putExtra("email", medico.email);
                intent.putExtra("uf", medico.uf);
                intent.putExtra("crm", medico.crm);
                // Returns the launching intent itself, with the chosen fields added, under result
                // code 99.
                setResult(99, intent);
                if(searchViewFocus == true){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard state. It runs only when the search field
                    // had focus, which is when the keyboard would be showing.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                finish();
            };
        });

    }

    void setSearchView() {
        // Looks up the platform's inner query text view by resource name so its text can be set to
        // white.
        int searchId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView tv = (TextView) mSearchView.findViewById(searchId);
        tv.setTextColor(Color.WHITE);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint("Buscar por nome ou CRM");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                listView.clearTextFilter();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                medicos = new ArrayList<>();
                for (Medico med: medicosDataSource) {
                    // The name match ignores case; the CRM match is a case-sensitive substring
                    // test. An empty query matches every entry, restoring the full list. For
                    // example, query "12" keeps an entry whose CRM is "51234".
                    if(med.nome.toLowerCase().contains(newText.toLowerCase()) || med.crm.contains(newText)){
                        medicos.add(med);
                    }
                }

                // A new adapter is needed because medicos now points to a new list that the old
                // adapter does not hold.
                Adapter adapter = new Adapter(getBaseContext(), medicos);
                listView.setAdapter(adapter);

                return false;
            }
        });


        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchViewFocus = hasFocus;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    //ADAPTER

    private class Adapter extends ArrayAdapter<Medico>{

        public Adapter(Context context, List<Medico> list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.line_solicitante, parent, false);
            }

            TextView nomeTv = (TextView) view.findViewById(R.id.line_solicitante_nome);
            TextView crmTv = (TextView) view.findViewById(R.id.line_solicitante_crm);

            // Reads from the outer medicos, not the adapter's own list. The two match because
            // every adapter is built with the current medicos.
            Medico med = medicos.get(position);
            nomeTv.setText(med.nome);
            crmTv.setText(med.crm + "-" + med.uf);

            return view;
        }
    }
}
