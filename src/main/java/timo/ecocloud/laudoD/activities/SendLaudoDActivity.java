/*
 * Builds the D report request for the shared send screen and, as a side effect, posts a separate
 * report of measurements. getObjectDone collects the token, the consulta id, the EF, the wall and
 * surface values, the medidas array, the EF type, the description and an optional ID text, then
 * calls sendRelatorioD before returning the parameters. The EF value and its type follow the same
 * stored-preference order: subjective, then Simpson, then Teichholz. sendRelatorioD reads the
 * measurements, the patient's sex, weight and height and the saved pattern title, and posts them
 * without acting on the response.
 */
package timo.ecocloud.laudoD.activities;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.activities.ActivitySendLaudo;
import timo.ecocloud.interfaces.PrepareSendLaudo;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class SendLaudoDActivity extends ActivitySendLaudo implements PrepareSendLaudo {

    public static final String PADRAO_LAUDO_D = "PADRAO_LAUDO_D";

    /**
     * Registers this instance as the PrepareSendLaudo that the shared send code asks for
     * getObjectDone.
     */
    public SendLaudoDActivity(){
        setSendLaudo(this);
    }

    @Override
    public JSONObject getObjectDone() throws JSONException {

        JSONObject params = new JSONObject();

        UserDefaults userDefaults = new UserDefaults(this);

        // The medidas extra must hold a JSON array string; a parse failure throws JSONException
        // out of getObjectDone.
        JSONArray medidas = new JSONArray(bundle.getString("medidas"));
        params.put("token", userDefaults.read("UserTokenTAG"));
        params.put("consulta_id", getIntent().getExtras().getString("consulta_id"));
        params.put("FeValue", getFe());
        params.put("espessuraValue", getIntent().getExtras().getString("espessuraValue"));


        params.put("indiceMassaVeValue", getIntent().getExtras().getString("indiceMassaVeValue"));
        params.put("superficieValue", getIntent().getExtras().getString("superficieValue"));


        params.put("medidas", medidas);

        params.put("tipoFE", getFeType());

        String descricao = bundle.getString("descricao");
        String idText = bundle.getString("idText");

        // The ID key is sent only when the ID screen supplied idText.
        if (idText != null)
            params.put("ID", idText);
        params.put("descricao", descricao);

        // The side report is started each time the request object is built, before the parameters
        // are returned.
        sendRelatorioD();
        return params;

    }

    /**
     * Names the EF source with the same precedence as getFe, where a stored value above -1 counts
     * as set; with neither subjective nor Simpson set, the type is Teicholz, even when the stored
     * fallback value is used.
     */
    private String getFeType(){
        UserDefaults userDefaults = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        if (Utils.getValueFromPref(userDefaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA") > -1){
            return "Subjetiva";
        } else if (Utils.getValueFromPref(userDefaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON") > -1){
            return "Simpson";
        } else {
            return "Teicholz";
        }
    }

    // Subjective EF wins over Simpson; otherwise Teichholz from the diameters or the stored EF
    private String getFe(){
        float fe;
        UserDefaults userDefaults = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        fe = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        if (fe > -1){
            // A stored 65 becomes 0.65, returned through String.valueOf without rounding.
            fe /= 100;
            return String.valueOf(fe);
        }
        fe = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        if (fe > -1){
            fe /= 100;
            return String.valueOf(fe);
        }

        float diametroDiastolico = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float diametroSistolico = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
        fe = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEYValueUserMedidasFeTAG");

        // Both diameters must be positive for the Teichholz calculation; otherwise the stored EF
        // value is sent as it is.
        if (diametroDiastolico > 0f && diametroSistolico > 0f)
            fe = Utils.getFeTeichholz(diametroDiastolico, diametroSistolico);

        // Two decimals in the default locale's format, so 0.6512 gives 0.65.
        return String.format("%.2f", fe);
    }

    /**
     * Makes the same choice as getFe, but writes one key into parametros: FE_subjetiva or
     * FE_simpson as a float fraction, or FE_teicholz as a two-decimal string.
     */
    private void getFEToRelatorio(HashMap parametros){
        float fe;
        UserDefaults userDefaults = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        fe = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        if (fe > -1){
            fe /= 100;
            parametros.put("FE_subjetiva", fe);
            return;
        }
        fe = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        if (fe > -1){
            fe /= 100;
            parametros.put("FE_simpson", fe);
            return;
        }

        float diametroDiastolico = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float diametroSistolico = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
        fe = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEYValueUserMedidasFeTAG");

        if (diametroDiastolico > 0f && diametroSistolico > 0f)
            fe = Utils.getFeTeichholz(diametroDiastolico, diametroSistolico);

        parametros.put("FE_teicholz", String.format("%.2f", fe));
    }

    void sendRelatorioD(){
        // Raw map that is later wrapped by JSONObject; the measurements go in as floats straight
        // from the stored preferences.
        HashMap parametros=new HashMap<>();
        parametros.put("consulta_id", getIntent().getExtras().getString("consulta_id"));

        float raiz, atrio, septo, parede, ddve, dsve, volumeAtrio, ventriculoBasal, ventriculoMedio;

        UserDefaults userDefaults = new UserDefaults(this, ActivityLaudar.UD_LAUDO);

        raiz = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.RAIZ_AORTICA);
        atrio = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_ESQUERDO);
        septo = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
        parede = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        ddve = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        dsve = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
        volumeAtrio = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_VOLUME);
        ventriculoBasal = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_BASAL);
        ventriculoMedio = Utils.getValueFromPref(userDefaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_MEDIO);


        parametros.put("raiz_aortica",                          raiz);
        parametros.put("atrio_esquerdo",                        atrio);
        parametros.put("septo_interventricular",                septo);
        parametros.put("parede_posterior",                      parede);
        parametros.put("diametro_diastolico",                   ddve);
        parametros.put("diametro_sistolico",                    dsve);
        parametros.put("vol_indexado_atrio_esquerdo",           volumeAtrio);
        parametros.put("diametro_basal_ventriculo_direito",     ventriculoBasal);
        parametros.put("diametro_medio_ventriculo_direito",     ventriculoMedio);



        getFEToRelatorio(parametros);

        JSONObject dadosPaciente = null;
        try {
            // Reads the inherited intent field; the patient JSON must hold a paciente object with
            // sexo, peso and altura.
            dadosPaciente = new JSONObject(intent.getExtras().getString("dadosPaciente"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject paciente = (JSONObject) dadosPaciente.get("paciente");

            // Masculino maps to genero 1; any other value maps to 0.
            if (paciente.get("sexo").equals("Masculino")){
                parametros.put("genero", "1");
            } else {
                parametros.put("genero", "0");
            }
            parametros.put("peso",  paciente.get("peso"));
            parametros.put("altura",  paciente.get("altura"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserDefaults defaults = new UserDefaults(this);
        parametros.put("token", defaults.read("UserTokenTAG"));

        // The pattern title is kept in the PADRAO_LAUDO_D preferences; the padroes array always
        // holds exactly one entry, the title or an empty string when none is stored.
        UserDefaults userDefaultsPadrao = new UserDefaults(this, PADRAO_LAUDO_D);
        String padraoSelected = "";
        if (userDefaultsPadrao.hasKey("padraoTitle")){
            padraoSelected = userDefaultsPadrao.read("padraoTitle").toString();
        }
        JSONArray padroes = new JSONArray();
        padroes.put(padraoSelected);

        parametros.put("padroes", padroes);
        Post post = new Post(timo.ecocloud.supports.WSConfig.URL_RELATORIO_D);

        post.setBody(new JSONObject(parametros));

        Request request = new Request(post);
        // The success callback is empty, so the reply does not change this screen.
        request.setListener(new ResultClassCustom(this, R.string.app_name, "") {
            @Override
            public void onSuccess(JSONObject response, boolean result) throws Exception {

            }
        });
        request.execute();
    }

    /**
     * The main report goes to the D assembly URL, the same one LaudoGeradoDActivity passes as its
     * URL extra.
     */
    @Override
    public String url() {
        return timo.ecocloud.supports.WSConfig.URL_MONTAR_LAUDO_D;
    }
}
