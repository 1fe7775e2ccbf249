/*
 * Supplies the observation collection, the list adapter and the removal step for a comment screen
 * whose behaviour comes from FragmentComentarios. Removing an observation resets the matching
 * valve row in the valve table. It deselects the row and blanks its value and unit.
 */
package timo.ecocloud.laudoAB.fragments;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.commons.adapters.AdapterObservacao.Observacoes;
import timo.ecocloud.commons.fragments.FragmentComentarios;
import timo.ecocloud.laudoAB.adapters.LaudoABObsAdapter;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;

public class LaudarABObsFragment extends FragmentComentarios {

    @Override
    protected LinkedList<HashMap<String, Observacoes>> getCollectionFrase() {
        return TabsPagerLaudarABAdapter.observacoes;
    }

    @Override
    protected void doUpdateRemove(Observacoes obs) {
        DBHelperABValvas dbHelperValvas = new DBHelperABValvas(this.getActivity());
        HashMap<String, String> dataToupdate = new HashMap<>();
        dataToupdate.put("selected", "0");
        dataToupdate.put("valor_valva", "");
        dataToupdate.put("unidade_medida_valva", "");
        // Only positive ids reach the database, so an observation with id zero or below is dropped
        // from the list without any row being reset.
        if (obs.id > 0) dbHelperValvas.update(dataToupdate, String.valueOf(obs.id));
    }

    @Override
    public void setAdapter(List<Observacoes> list, boolean temp, Context context) {
        adapter = new LaudoABObsAdapter(context, list, temp);

        // The list view may not exist yet. The adapter is still kept in the field, but it is
        // attached only when lvFrases is present.
        if (lvFrases != null) {
            lvFrases.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
