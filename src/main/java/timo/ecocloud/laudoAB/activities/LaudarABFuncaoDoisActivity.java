/*
 * Builds the last-level list of checkbox rows from the NIVEL_DOIS list of string maps and pairs
 * each row with a DiastolicaMeasures entry. The measures are kept in Hawk under "diastMeasures"
 * plus ActivityLaudar.laudoId, so each report keeps its own list. When no list is stored, or the
 * stored one is empty, one entry is created per row in row order, so that position i of the
 * measures matches row i. When IS_DIASTOLE is true, tapping a row records that phrase in the
 * "UD_LAUDO_AB" UserDefaults, replaces the single DIASTOLED_QUOTE observation in the shared
 * TabsPagerLaudarABAdapter.observacoes list, saves the measures and finishes; going back also
 * saves them.
 */
package timo.ecocloud.laudoAB.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.adapters.CustomFuncaoAdapter;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.pojos.DiastolicaMeasures;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

/**
 * Esta Activity monta uma segunda ListView referente a f.diastolica
 * Ultimo nivel
 */
public class LaudarABFuncaoDoisActivity extends AppCompatActivity {
    /**
     * The same list object is handed to CustomFuncaoAdapter and later written to Hawk, so the
     * adapter and the saves work on one list.
     */
    public ArrayList<DiastolicaMeasures> diastMeasures;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed rather than finish so that the diastole
            // measures are saved on this path too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lv_laudar_funcao);
        Utils.setBar(this.getSupportActionBar(), (String) this.getIntent().getSerializableExtra("TITLE"));
        // Raw list; each element is cast to HashMap<String, String> below and again in the click
        // listener, indexed by list position.
        final ArrayList funcoes = (ArrayList) this.getIntent().getExtras().getSerializable("NIVEL_DOIS");
        // getBoolean yields false when the extra is absent, which leaves the rows without a tap
        // listener.
        final boolean isDiastole = this.getIntent().getExtras().getBoolean("IS_DIASTOLE");
        List<CustomFuncaoAdapter.Funcao> funcoesList = new ArrayList<>();
        if (Hawk.contains("diastMeasures" + ActivityLaudar.laudoId))
            diastMeasures = Hawk.get("diastMeasures" + ActivityLaudar.laudoId);
        else
            diastMeasures = new ArrayList<>(funcoes.size());
        // A stored non-empty list is reused unchanged, and the loop adds nothing to it; only an
        // absent or empty list gets filled.
        boolean isDiastMeasuresValid = (diastMeasures.size() > 0);
        for (int i = 0; i < funcoes.size(); i++) {
            // Integer.parseInt throws NumberFormatException if any of the three id fields is
            // missing or not numeric.
            HashMap<String, String> map = (HashMap<String, String>) funcoes.get(i);
            CustomFuncaoAdapter.Funcao funcao = new CustomFuncaoAdapter.Funcao(
                    CustomFuncaoAdapter.TypeFuncao.CHECKBOX.ordinal(),
                    Integer.parseInt(map.get("funcao_id")),
                    Integer.parseInt(map.get("funcao_local_id")),
                    Integer.parseInt(map.get("situacao_funcao_id")),
                    map.get("frase_laudo"),
                    map.get("has_measure"),
                    map.get("is_cm")
            );

            // Example: has_measure "1" with is_cm "1" gives ("", titulo, "cm/s"); has_measure "1"
            // with any other is_cm gives ("", titulo, ""); any other has_measure gives an
            // all-blank entry, which still keeps one measure per row.
            if (!isDiastMeasuresValid && (funcao.has_masure != null) && funcao.has_masure.equals("1")) {
                if((funcao.is_cm != null) && funcao.is_cm.equals("1")) {
                    diastMeasures.add(new DiastolicaMeasures("", funcao.titulo, "cm/s"));
                } else {
                    diastMeasures.add(new DiastolicaMeasures("", funcao.titulo, ""));
                }
            } else if (!isDiastMeasuresValid) {
                diastMeasures.add(new DiastolicaMeasures("", "", ""));
            }

            funcoesList.add(funcao);
        }
        ListView lv = (ListView) this.findViewById(R.id.laudar_funcao_lv);
        CustomFuncaoAdapter adapter = new CustomFuncaoAdapter(this, funcoesList, isDiastole, diastMeasures);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Only diastole lists react to taps; otherwise the rows are just checkboxes handled by the
        // adapter.
        if (isDiastole) {
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    UserDefaults ud = new UserDefaults(LaudarABFuncaoDoisActivity.this, "UD_LAUDO_AB");
                    HashMap<String, String> map = (HashMap<String, String>) funcoes.get(i);
                    ud.write("LAUDO_AB_FUNCAO_DIASTOLICA", map.get("frase_laudo"));
                    ud.write("LAUDO_AB_FUNCAO_DIASTOLICA_ID_RELATORIO", map.get("situacao_funcao_id"));
                    // As a HashSet, the stored value has no order and collapses duplicates, so it
                    // holds the order position plus frase_id, at most two strings.
                    String position = Utils.getPositionToOrderID(LaudarABFuncaoDoisActivity.this);
                    Set<String> idS = new HashSet<>();
                    idS.add(position);
                    idS.add(position);
                    idS.add(map.get("frase_id"));
                    ud.write("LAUDO_AB_FUNCAO_DIASTOLICA_ID",idS);

                    // Saved before finishing so that values entered in the rows are still there
                    // the next time this report opens the screen.
                    Hawk.put("diastMeasures" + ActivityLaudar.laudoId, diastMeasures);

                    /**
                     * Adiciona uma observação da frase selecionada
                     */

                    //Remove o anterior para evitar duplicidade
                    Iterator<HashMap<String, AdapterObservacao.Observacoes>> iterator = TabsPagerLaudarABAdapter.observacoes.iterator();
                    // Deletes every map that carries the DIASTOLED_QUOTE key, through the iterator
                    // so that removing while looping is allowed, leaving at most one after this
                    // tap.
                    while (iterator.hasNext()) {
                        if (iterator.next().containsKey("DIASTOLED_QUOTE"))
                            iterator.remove();
                    }
                    // An empty frase_observacao adds nothing, so choosing such a phrase only
                    // clears the earlier diastolic observation.
                    if (!"".equals(map.get("frase_observacao"))) {

                        HashMap<String, AdapterObservacao.Observacoes> observacoes = new HashMap<>();
                        observacoes.put(
                                "DIASTOLED_QUOTE",
                                new AdapterObservacao.Observacoes(
                                        Integer.parseInt(map.get("situacao_funcao_id")),
                                        map.get("frase_observacao"),
                                        map.get("frase_id")
                                )
                        );
                        // The list is static and shared, so the tabs adapter sees the new
                        // observation without any further hand-off.
                        TabsPagerLaudarABAdapter.observacoes.add(observacoes);
                    }

                    //Finalizar
                    LaudarABFuncaoDoisActivity.this.finish();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed only starts finishing the activity, so this save still runs
        // afterwards.
        if (getIntent().getExtras().getBoolean("IS_DIASTOLE"))
            Hawk.put("diastMeasures" + ActivityLaudar.laudoId, diastMeasures);
    }

}
