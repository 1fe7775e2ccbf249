package timo.ecocloud.laudoAB.activities;

import java.util.HashMap;
import java.util.LinkedList;

import timo.ecocloud.commons.activities.ActivityControllerFrase;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperABObservacao;
import timo.ecocloud.supports.CustomSQLiteOpenHelper;

public class ControllerFraseABActivity extends ActivityControllerFrase {

    @Override
    protected LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getFrases() {
        return TabsPagerLaudarABAdapter.observacoes;
    }

    @Override
    protected CustomSQLiteOpenHelper getHelper() {
        return new DBHelperABObservacao(this);
    }

    @Override
    public Class<?> getClassAdapter() {
        return HistoricoComentarioABActivity.class;
    }

    @Override
    protected String getKeyFrase() {
        return DBHelperABObservacao.OBSERVACAO;
    }

    @Override
    protected String getTitleEdit() {
        return "Editar observação";
    }

    @Override
    protected String getTitleAdd() {
        return "Adicionar observação";
    }
}
