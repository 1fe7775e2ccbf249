/*
 * Lists the first-level functions that were placed in Hawk under "funcoes" by whoever opens this
 * screen, and deletes that entry in onDestroy, so it must be written again before each launch.
 * Tapping a row loads the DBHelperABFuncoes rows matching its idUm and idDois and opens
 * LaudarABFuncaoDoisActivity with them. The clear button marks every row with funcao_id equal to
 * the idUm extra as unselected. It then drops from the shared TabsPagerLaudarABAdapter.observacoes
 * list any observation map that has a key equal to one of those rows' frase_observacao.
 */
package timo.ecocloud.laudoAB.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.adapters.CustomFuncaoAdapter;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.supports.Utils;

public class LaudarABFuncaoUmActivity extends AppCompatActivity {
    private CustomFuncaoAdapter adapter;
    /**
     * Raw list whose elements are cast to CustomFuncaoAdapter.Funcao on click; it stays empty when
     * Hawk holds no "funcoes" entry.
     */
    private ArrayList funcoes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laudar_funcao_um);
        final String title = (String) this.getIntent().getSerializableExtra("title");
        Utils.setBar(this.getSupportActionBar(), title);
        ListView lv = (ListView) this.findViewById(R.id.laudar_funcoes_lv);

        funcoes = new ArrayList<>();
        if (Hawk.contains("funcoes"))
            funcoes = Hawk.get("funcoes");

        // getInt yields 0 when the extra is absent.
        final int idUm = this.getIntent().getExtras().getInt("idUm");

        Button bt = findViewById(R.id.bt_limpar_funcoes);
        // The label becomes the layout's text followed by the screen title.
        bt.setText(bt.getText() + title);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DBHelperABFuncoes dbHelperABFuncoes = new DBHelperABFuncoes(LaudarABFuncaoUmActivity.this);
                HashMap<String, String> data = new HashMap<>();
                data.put("selected", "0");
                // The in-memory list and the observations are touched only when the update reports
                // success.
                if (dbHelperABFuncoes.update(data, "funcao_id=?", new String[]{String.valueOf(idUm)})) {
                    Toast.makeText(LaudarABFuncaoUmActivity.this, "Removido", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();

                    ArrayList<HashMap<String, String>> maps = new DBHelperABFuncoes(LaudarABFuncaoUmActivity.this)
                        .where("funcao_id", "=", idUm).execute();
                    LinkedList<HashMap<String, AdapterObservacao.Observacoes>> obsList = TabsPagerLaudarABAdapter.observacoes;
                    // After remove(i--), the loop's i++ brings the index back to the element that
                    // slid into slot i. Example: with [A, B, C] and A matching, A is removed, i
                    // goes to -1 and then 0, and B is checked next.
                    for (int i = 0; i < obsList.size(); i++) {
                        HashMap<String, AdapterObservacao.Observacoes> obs = obsList.get(i);
                        for (HashMap<String, String> map : maps) {
                            // The lookup uses the row's frase_observacao text as the key inside
                            // each observation map.
                            AdapterObservacao.Observacoes observacoes = obs.get(map.get("frase_observacao"));
                            if (observacoes != null) {
                                obsList.remove(i--);
                                // One match is enough to drop this map, so the remaining rows are
                                // not checked against it.
                                break;
                            }
                        }
                    }
                }
            }
        });


        adapter = new CustomFuncaoAdapter(this, funcoes);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CustomFuncaoAdapter.Funcao funcao = (CustomFuncaoAdapter.Funcao) funcoes.get(i);
                // The "AND" argument joins the two where clauses, so only rows matching both ids
                // are returned.
                ArrayList<HashMap<String, String>> niveis = new DBHelperABFuncoes(LaudarABFuncaoUmActivity.this)
                        .where("funcao_id", "=", funcao.idUm, "AND")
                        .where("funcao_local_id", "=", funcao.idDois).execute();
                Intent intent = new Intent(LaudarABFuncaoUmActivity.this, LaudarABFuncaoDoisActivity.class);
                intent.putExtra("TITLE", funcao.titulo);
                // No IS_DIASTOLE extra is added here, so the next screen reads false and installs
                // no tap listener.
                intent.putExtra("NIVEL_DOIS", niveis);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onDestroy() {
        if (Hawk.contains("funcoes"))
            Hawk.delete("funcoes");
        super.onDestroy();
    }
}
