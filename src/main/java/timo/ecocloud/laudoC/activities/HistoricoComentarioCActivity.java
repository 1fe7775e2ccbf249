/*
 * Gives the shared comment-history screen the same static phrase list that the tab adapter and
 * ControllerFraseCActivity use, so all of them see the same entries, and supplies the screen
 * title.
 */
package timo.ecocloud.laudoC.activities;

import java.util.HashMap;
import java.util.LinkedList;

import timo.ecocloud.commons.activities.ActivityHistoricoComentario;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoC.adapters.TabsPageLaudarCAdapter;

public class HistoricoComentarioCActivity extends ActivityHistoricoComentario {

    @Override
    protected LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getFrases() {
        return TabsPageLaudarCAdapter.frases;
    }

    @Override
    public String getBarTitle() {
        return "Histórico de comentários";
    }

}
