/*
 * Shows the observation history of the AB report, taking its entries from the shared observacoes
 * list of TabsPagerLaudarABAdapter and titling the screen "Histórico de observações".
 */
package timo.ecocloud.laudoAB.activities;

import java.util.HashMap;
import java.util.LinkedList;

import timo.ecocloud.commons.activities.ActivityHistoricoComentario;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;

public class HistoricoComentarioABActivity extends ActivityHistoricoComentario {

    @Override
    protected LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getFrases() {
        return TabsPagerLaudarABAdapter.observacoes;
    }

    @Override
    public String getBarTitle() {
        return "Histórico de observações";
    }
}
