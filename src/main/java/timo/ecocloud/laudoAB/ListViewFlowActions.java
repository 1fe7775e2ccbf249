package timo.ecocloud.laudoAB;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.pojos.Valva;

public abstract class ListViewFlowActions extends AppCompatActivity implements AdapterView.OnItemClickListener {

    protected ArrayList<Valva> elements;
    // false quando os itens da lista são categorias, não situações a marcar
    protected boolean isCallable = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isCallable) {
            return;
        }

        Valva element = elements.get(position);

        // Marca a situação escolhida
        HashMap<String, String> data = new HashMap<>();
        data.put("selected", "1");
        new DBHelperABValvas(this).update(data, String.valueOf(element.situacaoAttrId));

        List<HashMap<String, String>> selected = new DBHelperABValvas(this)
                .where("situacao_atributo_id", "=", String.valueOf(element.situacaoAttrId))
                .execute();

        // Leva a frase de observação da situação para as observações, uma vez só
        HashMap<String, String> item = selected.get(0);
        if (!"".equals(item.get("frase_observacao"))) {
            for (HashMap<String, AdapterObservacao.Observacoes> observacao : TabsPagerLaudarABAdapter.observacoes) {
                if (observacao.containsKey(item.get("frase_observacao"))) {
                    return;
                }
            }

            HashMap<String, AdapterObservacao.Observacoes> value = new HashMap<>();
            value.put(item.get("frase_observacao"), new AdapterObservacao.Observacoes(
                    Integer.parseInt(item.get("situacao_atributo_id")),
                    item.get("frase_observacao"),
                    item.get("frase_id")));

            TabsPagerLaudarABAdapter.observacoes.add(value);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
