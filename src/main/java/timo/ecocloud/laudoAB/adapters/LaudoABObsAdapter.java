/*
 * Plugs the AB report into the shared AdapterObservacao. It supplies ControllerFraseABActivity as
 * its class, LaudarABActivity.frases as its phrase list, and "Adicionar observações" as the add
 * line.
 */
package timo.ecocloud.laudoAB.adapters;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.activities.ControllerFraseABActivity;
import timo.ecocloud.laudoAB.activities.LaudarABActivity;

public class LaudoABObsAdapter extends AdapterObservacao {
    public LaudoABObsAdapter(Context context, List<Observacoes> list, boolean isEditable) {
        super(context, list, isEditable);
    }

    @Override
    public Class<?> getClassAdapter() {
        return ControllerFraseABActivity.class;
    }

    @Override
    public LinkedList<String> getFrasesId() {
        return LaudarABActivity.frases;
    }

    @Override
    protected String getFraseLine() {
        return "Adicionar observações";
    }
}
