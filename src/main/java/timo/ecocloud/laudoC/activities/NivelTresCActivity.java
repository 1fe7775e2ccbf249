/*
 * Lists the phrases of one parameter type as tickable rows. The title, type id and the multiple
 * and backable flags come from the launching intent's extras. Phrase rows for that type are read
 * from the database, each is wrapped in an adapter entry with the same flags, and the entries are
 * bound to the list view.
 */
package timo.ecocloud.laudoC.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.R;
import timo.ecocloud.laudoC.adapters.FrasesCAdapter;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;
import timo.ecocloud.supports.Utils;

public class NivelTresCActivity extends AppCompatActivity {

    /**
     * Extra keys the caller fills; a boolean the caller leaves out reads as false.
     */
    public static final String TIPO_PARAMETRO = "TIPO_PARAMETRO";
    public static final String TITLE_ACTUAL = "TITLE_ACTUAL";
    public static final String IS_BACKABLE = "IS_BACKABLE";
    public static final String IS_MULTIPLE = "IS_MULTIPLE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frases);

        Bundle extras = getIntent().getExtras();
        boolean multiple = extras.getBoolean(IS_MULTIPLE);
        boolean backable = extras.getBoolean(IS_BACKABLE);

        Utils.setBar(getSupportActionBar(), extras.getString(TITLE_ACTUAL));
        handleData(extras.getString(TIPO_PARAMETRO), multiple, backable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the up arrow included, closes the screen before the default handling
        // runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

    private void handleData(String tipoparametroId, boolean multiple, boolean backable) {

        List<FrasesCAdapter.ContentValues> frases = new ArrayList<>();
        ListView listView = findViewById(R.id.lv_frases);

        // Each row comes back as a column-name map, and ascending "ordem" fixes the display order.
        List<HashMap<String, String>> listaFrases = new DBHelperCFrases(NivelTresCActivity.this)
                .where("tipo_parametro_id", "=", tipoparametroId, null)
                .order("ordem", "asc").execute();

        for (HashMap<String, String> fraseSelecionada : listaFrases) {
            // The adapter turns the row's "selected" text into the entry's initial checked state.
            boolean state = FrasesCAdapter.getState(fraseSelecionada.get("selected"));

            // Every entry gets the constant true plus this screen's multiple and backable flags,
            // so all rows behave alike; only id, text, state and tipo_parametro_id vary.
            frases.add(new FrasesCAdapter.ContentValues(
                    fraseSelecionada.get("frase_laudo_id"),
                    fraseSelecionada.get("frase_comentario"), true, multiple, state, fraseSelecionada.get("tipo_parametro_id"), backable));
        }

        final FrasesCAdapter adapter = new FrasesCAdapter(NivelTresCActivity.this, frases);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
