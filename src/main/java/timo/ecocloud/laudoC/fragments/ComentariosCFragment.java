/*
 * Specialises the shared comments fragment for this package. The phrase collection comes from the
 * static list in TabsPageLaudarCAdapter, removing an observation clears its selected flag in
 * cfrases, and the list view is bound to a ComentariosCAdapter.
 */
package timo.ecocloud.laudoC.fragments;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.commons.fragments.FragmentComentarios;
import timo.ecocloud.laudoC.adapters.ComentariosCAdapter;
import timo.ecocloud.laudoC.adapters.TabsPageLaudarCAdapter;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;

public class ComentariosCFragment extends FragmentComentarios {
    @Override
    protected LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getCollectionFrase() {
        // Returns the shared static list itself, so any change made through it is also seen by
        // TabsPageLaudarCAdapter.
        return TabsPageLaudarCAdapter.frases;
    }

    @Override
    protected void doUpdateRemove(AdapterObservacao.Observacoes observacao) {
        DBHelperCFrases db = new DBHelperCFrases(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put(DBHelperCFrases.SELECTED, "0");

        // Only observations with a positive id are written back, and an id of 0 or below skips the
        // database update.
        if (observacao.id > 0) {
            db.update(params, String.valueOf(observacao.id));
        }
    }

    @Override
    public void setAdapter(List<AdapterObservacao.Observacoes> collection, boolean empty, Context context) {
        // Builds a new adapter on every call, replacing the previous one in the inherited adapter
        // field.
        adapter = new ComentariosCAdapter(context, collection, empty);
        lvFrases.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
