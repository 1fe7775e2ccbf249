/*
 * Builds the list of choices for the shared add-phrases screen. It takes every non-empty fraseId
 * from the observations in TabsPageLaudarCAdapter.frases and puts a fixed normal-exam sentence
 * first.
 */
package timo.ecocloud.laudoC.activities;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.commons.activities.ActivityIDAdicionarFrases;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoC.adapters.TabsPageLaudarCAdapter;

public class IDCAdicionarFrasesActivity extends ActivityIDAdicionarFrases {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Item> getDataToAdapter() {
        LinkedList<Item> itens = new LinkedList<Item>();

        for (HashMap<String, AdapterObservacao.Observacoes> map: TabsPageLaudarCAdapter.frases) {
            // Each map is walked in full. For example, fraseIds "A" and "" give [fixed sentence,
            // A]: empty or null ids are skipped, and all items start unselected.
            for (String key: map.keySet()) {
                AdapterObservacao.Observacoes value = map.get(key);
                if (value.fraseId != null && !value.fraseId.equals("")) {
                    itens.add(new Item(value.fraseId, false));
                }
            }
        }

        // Inserting at index 0 keeps the fixed sentence first, however many phrases were
        // collected.
        itens.add(0, new Item("Exame ecocardiográfico dentro dos limites da normalidade", false));

        return itens;
    }

}
