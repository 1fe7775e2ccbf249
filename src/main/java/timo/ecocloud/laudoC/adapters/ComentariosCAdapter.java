/*
 * Configures the comment-list adapter. Rows open ControllerFraseCActivity, phrase ids come from
 * the static list LaudarCActivity.frases, and the add-row text is "Adicionar comentário". Display
 * and editing stay in AdapterObservacao.
 */
package timo.ecocloud.laudoC.adapters;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoC.activities.ControllerFraseCActivity;
import timo.ecocloud.laudoC.activities.LaudarCActivity;

public class ComentariosCAdapter extends AdapterObservacao {

    public ComentariosCAdapter(Context context, List<Observacoes> ob, boolean isEditable) {
        super(context, ob, isEditable);
    }

    @Override
    public Class<?> getClassAdapter() {
        return ControllerFraseCActivity.class;
    }

    @Override
    public LinkedList<String> getFrasesId() {
        return LaudarCActivity.frases;
    }

    @Override
    protected String getFraseLine() {
        return "Adicionar comentário";
    }
}
