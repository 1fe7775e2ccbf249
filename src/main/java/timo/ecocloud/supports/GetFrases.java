/*
 * Fetches the phrase set from the frases service, records the returned laudo type, stores the
 * phrases through FrasesController and reports back to the callback. The three constructors chain
 * into the last one. The defaults are the alert text "Atualizando frases..." and isLaudandoCaixa
 * false. The request is sent on construction. isHasClinicas and isLaudandoCaixa only pass through
 * to callBack.onSuccess.
 */
package timo.ecocloud.supports;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.R;
import timo.ecocloud.interfaces.CallBackGetFrases;

public class GetFrases{

    //#######################################
    // initialization
    //#######################################

    public GetFrases(final CallBackGetFrases callBack, String token, int laudoVersion, final boolean isHasClinicas) throws JSONException {
        this(callBack, token, laudoVersion, isHasClinicas, "Atualizando frases...");
    }

    public GetFrases(final CallBackGetFrases callBack, String token, int laudoVersion, final boolean isHasClinicas, String alerta) throws JSONException {
        this(callBack, token, laudoVersion, isHasClinicas, alerta, false);
    }

    public GetFrases(final CallBackGetFrases callBack, String token, int laudoVersion, final boolean isHasClinicas, String alerta, final boolean isLaudandoCaixa) throws JSONException {

        final JSONObject body = new JSONObject();
        body.put("token", token);
        // A laudoVersion of 0 or below omits laudo_tipo. For example, 0 sends a body containing
        // only the token.
        if (laudoVersion > 0)
            body.put("laudo_tipo", laudoVersion);

        Post post = new Post(WSConfig.URL_FRASES);
        post.setBody(body);
        Request request = new Request(post);
        request.setListener(new ResultClassCustom(callBack.context(), R.string.app_name, alerta) {

            @Override
            public void onSuccess(JSONObject result, boolean isSuccess) throws Exception {
                if (isSuccess) {
                    // tipo_laudo is saved before the phrases, so it persists even when saveData
                    // returns false. If the key is missing, getInt throws and both the save and
                    // the callback are skipped.
                    new UserDefaults(callBack.context()).write("LaudoVersionTAG", result.getInt("tipo_laudo"));

                    //salvar
                    if (new FrasesController().saveData(result, callBack.context()))
                        //enviar para a tela principal statua de execução
                        callBack.onSuccess(isHasClinicas, isLaudandoCaixa);
                    else
                        //erro ao atualizar frases
                        Toast.makeText(callBack.context(), "Erro ao buscar frases", Toast.LENGTH_SHORT).show();

                } else
                    //mostra mensagem de erro da requisição
                    Toast.makeText(callBack.context(), "Erro ao requisitar frases", Toast.LENGTH_SHORT).show();
            }
        });
        request.execute();
    }

}
