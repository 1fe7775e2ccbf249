/*
 * Configures the shared phrase-editing screen for this report type. It points the base activity at
 * the phrase list held statically by TabsPageLaudarCAdapter, at DBHelperCComentarios for storage,
 * at HistoricoComentarioCActivity as the history screen, and at the key and dialog titles used for
 * comments.
 */
package timo.ecocloud.laudoC.activities;

import java.util.HashMap;
import java.util.LinkedList;

import timo.ecocloud.commons.activities.ActivityControllerFrase;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoC.adapters.TabsPageLaudarCAdapter;
import timo.ecocloud.laudoC.dbs.DBHelperCComentarios;
import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class ControllerFraseCActivity extends ActivityControllerFrase {

    @Override
    protected LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getFrases() {
        return TabsPageLaudarCAdapter.frases;
    }

    @Override
    protected CustomSQLiteOpenHelper getHelper() {
        return new DBHelperCComentarios(this);
    }

    @Override
    public Class<?> getClassAdapter() {
        return HistoricoComentarioCActivity.class;
    }
    @Override
    protected String getKeyFrase() {
        return "comentario";
    }

    @Override
    protected String getTitleEdit() {
        return "Editar comentário";
    }

    @Override
    protected String getTitleAdd() {
        return "Adicionar comentário";
    }

}
