/*
 * Builds the JSON payload for submitting a type C report and, each time it does, also posts a
 * separate structured report to a second endpoint. The constructor registers this activity as its
 * own PrepareSendLaudo, so getObjectDone and url supply the main submission's body and address.
 * getObjectDone combines intent extras, the bundle and the user token, then calls sendRelatorioC.
 * sendRelatorioC reads stored measurements, patient data and selected phrases from the local
 * helpers and posts them as a nested map. getFe, getFeType and getFEToRelatorio read the same
 * preference store and apply one precedence for the ejection value: subjective, then Simpson, then
 * Teicholz.
 */
package timo.ecocloud.laudoC.activities;

import java.util.ArrayList;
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
import timo.ecocloud.laudoC.dbs.DBHelperCCategorias;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCParametros;
import timo.ecocloud.laudoC.dbs.DBHelperCTipoParametros;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class SendLaudoCActivity extends ActivitySendLaudo implements PrepareSendLaudo{

    /**
     * Passing this to setSendLaudo makes this class provide both the payload (getObjectDone) and
     * the endpoint (url) for the inherited sending.
     */
    public SendLaudoCActivity() {
        setSendLaudo(this);
    }

    /**
     * Reads consulta_id and the three numeric values from the intent extras, and medidas, ID and
     * descricao from the bundle field. The secondary report is posted before the payload is
     * returned, so it goes out whenever this payload is built.
     */
    @Override
    public JSONObject getObjectDone() throws JSONException {

        JSONObject toSend = new JSONObject();
        UserDefaults ud = new UserDefaults(this);
        // The medidas entry must be JSON array text; malformed text makes the JSONArray
        // constructor throw JSONException, which propagates to the caller.
        JSONArray medidas = new JSONArray(bundle.getString("medidas"));

        toSend.put("token", ud.read("UserTokenTAG"));
        toSend.put("consulta_id", getIntent().getExtras().getString("consulta_id"));
        toSend.put("FeValue", getFe());
        toSend.put("espessuraValue", getIntent().getExtras().getString("espessuraValue"));
        toSend.put("indiceMassaVeValue", getIntent().getExtras().getString("indiceMassaVeValue"));
        toSend.put("superficieValue", getIntent().getExtras().getString("superficieValue"));
        toSend.put("medidas", medidas);
        toSend.put("tipoFE", getFeType());

        toSend.put("ID", bundle.getString("ID"));

        toSend.put("descricao", bundle.getString("descricao"));
        sendRelatorioC();
        return toSend;
    }

    /**
     * A stored value above -1 counts as present. Example: subjective is -1 and Simpson is 55, so
     * the result is "Simpson". "Teicholz" is returned whenever neither is present, even when no
     * diameters were stored.
     */
    private String getFeType() {
        UserDefaults ud = new UserDefaults(this, LaudarCActivity.UD_LAUDO);
        float feSubjetiva = Utils.getValueFromPref(ud, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        if (feSubjetiva > -1) {
            return "Subjetiva";
        } else {
            float feSimpson = Utils.getValueFromPref(ud, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
            if (feSimpson > -1) {
                return "Simpson";
            }
        }

        return "Teicholz";
    }

    /**
     * Subjective and Simpson values are stored as percentages and divided by 100, so 62 becomes
     * "0.62". The Teicholz branch is not divided and is formatted to two decimals with
     * String.format, which uses the device's default locale for the decimal separator.
     */
    private String getFe() {

        UserDefaults ud = new UserDefaults(this, LaudarCActivity.UD_LAUDO);
        float feSubjetiva = Utils.getValueFromPref(ud, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        if (feSubjetiva > -1) {
            return String.valueOf((feSubjetiva / 100));

        }

        float feSimpson = Utils.getValueFromPref(ud, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        if (feSimpson > -1) {
            return String.valueOf((feSimpson / 100));

        } else {
            float diamDiastolico = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
            float diamSistolico = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
            float feTeicholzUser = Utils.getValueFromPref(ud, "MEDIDAS_KEYValueUserMedidasFeTAG");
            // The Teicholz value is computed only when both diameters are positive; otherwise the
            // value the user typed under ValueUserMedidasFeTAG is used as is.
            float feTeicholz = diamDiastolico > 0 && diamSistolico > 0 ? Utils.getFeTeichholz(diamDiastolico, diamSistolico) : feTeicholzUser;
            return String.format("%.2f", feTeicholz);
        }
    }

    /**
     * Follows the same precedence as getFe but writes exactly one of three keys. FE_subjetiva and
     * FE_simpson are stored as Float fractions; FE_teicholz is stored as a formatted String.
     */
    private void getFEToRelatorio (HashMap map) {
        UserDefaults ud = new UserDefaults(this, LaudarCActivity.UD_LAUDO);
        float feSubjetiva = Utils.getValueFromPref(ud, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        if (feSubjetiva > -1) {
            map.put("FE_subjetiva", (feSubjetiva / 100));
        } else {
            float feSimpson = Utils.getValueFromPref(ud, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
            if (feSimpson > -1) {
                map.put("FE_simpson", (feSimpson / 100));
            } else {
                float diamDiastolico = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
                float diamSistolico = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
                float feTeicholzUser = Utils.getValueFromPref(ud, "MEDIDAS_KEYValueUserMedidasFeTAG");
                float feTeicholz = diamDiastolico > 0 && diamSistolico > 0 ? Utils.getFeTeichholz(diamDiastolico, diamSistolico) : feTeicholzUser;
                map.put("FE_teicholz", String.format("%.2f", feTeicholz));
            }
        }
    }

    /**
     * Assembles the report map from the laudo preference store, the dadosPaciente intent extra and
     * the phrase tables, then posts it to URL_RELATORIO_C. The response body is not used.
     */
    void sendRelatorioC() {


        HashMap map = new HashMap();

        map.put("consulta_id", getIntent().getExtras().getString("consulta_id"));

        UserDefaults ud = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        float raizAortica = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.RAIZ_AORTICA);
        float atrioEsquerdo = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_ESQUERDO);
        float septo = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
        float parede = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        float diamDiastolico = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float diamSistolico = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
        float atrioVolume = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_VOLUME);
        float ventriculoBasal = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_BASAL);
        float ventriculoMedio = Utils.getValueFromPref(ud, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_MEDIO);

        // Measurements are sent exactly as read, without the > -1 presence check that the
        // ejection-value methods apply.
        map.put("raiz_aortica", raizAortica);
        map.put("atrio_esquerdo", atrioEsquerdo);
        map.put("septo_interventricular", septo);
        map.put("parede_posterior", parede);
        map.put("diametro_diastolico", diamDiastolico);
        map.put("diametro_sistolico", diamSistolico);
        map.put("vol_indexado_atrio_esquerdo", atrioVolume);
        map.put("diametro_basal_ventriculo_direito", ventriculoBasal);
        map.put("diametro_medio_ventriculo_direito", ventriculoMedio);

        getFEToRelatorio(map);

        JSONObject dadosPaciente = null;
        try {
            dadosPaciente = new JSONObject(intent.getExtras().getString("dadosPaciente"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Setando Peso, Altura, e gênero do paciente
        try {
            JSONObject paciente = (JSONObject) dadosPaciente.get("paciente");
            // Only the exact text "Masculino" maps to "1"; every other value maps to "0". If peso
            // or altura is missing, JSONException is caught after genero has already been written,
            // so the map can be partly filled.
            if (paciente.get("sexo").equals("Masculino")) {
                map.put("genero", "1");
            } else {
                map.put("genero", "0");
            }
            map.put("peso", paciente.get("peso"));
            map.put("altura", paciente.get("altura"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        UserDefaults userDefaults = new UserDefaults(this);
        map.put("token", userDefaults.read("UserTokenTAG"));

        DBHelperCFrases dbHelperCFrases = new DBHelperCFrases(this);
        // Only phrases whose selected column equals 1 are included in the report.
        ArrayList<HashMap> fraseList = dbHelperCFrases.where("selected", "=", 1).execute();

        ArrayList<HashMap> categorias = new ArrayList<>();

        // Each selected phrase is placed in a tree: categoria → parametros → tipos_parametros →
        // frases. Categories, parameters and types are looked up by id, so repeated ids reuse one
        // node. Example: two phrases with the same tipo_parametro_id end up in one category,
        // parameter and type, whose frases list holds both.
        for (HashMap frase : fraseList) {

            // These locals are reset for each phrase and then point at the node, new or existing,
            // that the inner loops find in the categorias tree.
            HashMap categoria = null;
            ArrayList<HashMap> parametros = null;
            HashMap parametro = null;
            ArrayList<HashMap> tiposParametros = null;
            HashMap tipoParametro = null;
            ArrayList<HashMap> frases = null;


            DBHelperCTipoParametros dbHelperCTipoParametros = new DBHelperCTipoParametros(this);
            ArrayList<HashMap> tipoParametroList = dbHelperCTipoParametros.where("tipo_parametro_id", "=", frase.get("tipo_parametro_id")).execute();

            for (HashMap tpm : tipoParametroList) {

                DBHelperCParametros dbHelperCParametros = new DBHelperCParametros(this);
                ArrayList<HashMap> parametrosList = dbHelperCParametros.where("parametro_id", "=", tpm.get("parametro_id")).execute();

                for (HashMap parametroItem : parametrosList) {

                    DBHelperCCategorias dbHelperCCategorias = new DBHelperCCategorias(this);
                    ArrayList<HashMap> categoriaList = dbHelperCCategorias.where("categoria_id", "=", parametroItem.get("categoria_id")).execute();

                    // Ids are cast to String for this comparison, so deduplication works only when
                    // the helpers return ids as String values.
                    if (!checkIfContainsCategory(categorias, "categoria_id", (String) parametroItem.get("categoria_id"))) {
                        HashMap categoryItem = new HashMap();
                        categoryItem.put("categoria_id", parametroItem.get("categoria_id"));
                        // The category name comes from the first matching category row.
                        categoryItem.put("categoria", categoriaList.get(0).get("categoria"));
                        categorias.add(categoryItem);
                    }

                    // This searches again so that categoria refers to the object stored in
                    // categorias, whether it was just added or already existed. Changes made
                    // through it then reach the final payload.
                    for (int i = 0; i < categorias.size(); i++) {
                        HashMap categoriaFor = categorias.get(i);
                        if (categoriaFor.get("categoria_id").equals(parametroItem.get("categoria_id"))) {
                            categoria = categoriaFor;
                            break;
                        }
                    }

                    // A newly created parameter list is attached to the category only at the end
                    // of this iteration, after it has been filled.
                    if (categoria.containsKey("parametros")) {
                        parametros = (ArrayList<HashMap>) categoria.get("parametros");
                    } else {
                        parametros = new ArrayList<>();
                    }

                    if (!checkIfContainsCategory(parametros, "parametro_id", (String) parametroItem.get("parametro_id"))) {
                        HashMap parametroMap = new HashMap();
                        parametroMap.put("categoria_id", parametroItem.get("categoria_id"));
                        // The id and name come from the first row of parametrosList, not from
                        // parametroItem. Both share the parametro_id used in the query.
                        parametroMap.put("parametro_id", parametrosList.get(0).get("parametro_id"));
                        parametroMap.put("parametro", parametrosList.get(0).get("parametro"));
                        parametros.add(parametroMap);
                    }


                    for (int i = 0; i < parametros.size(); i++) {
                        HashMap parametroFor = parametros.get(i);
                        if (parametroFor.get("parametro_id").equals(parametroItem.get("parametro_id"))) {
                            parametro = parametroFor;
                            break;
                        }
                    }

                    if (parametro.containsKey("tipos_parametros")) {
                        tiposParametros = (ArrayList<HashMap>) parametro.get("tipos_parametros");
                    } else {
                        tiposParametros = new ArrayList<>();
                    }

                    if (!checkIfContainsCategory(tiposParametros, "tipo_parametro_id", (String) frase.get("tipo_parametro_id"))) {
                        HashMap tiposParametrosMap = new HashMap();
                        tiposParametrosMap.put("parametro_id", parametro.get("parametro_id"));
                        tiposParametrosMap.put("tipo_parametro_id", frase.get("tipo_parametro_id"));
                        // The type name is always sent as an empty string; only its id is filled.
                        tiposParametrosMap.put("tipo_parametro", "");
                        tiposParametros.add(tiposParametrosMap);
                    }

                    for (int i = 0; i < tiposParametros.size(); i++) {
                        HashMap tipoParametroFor = tiposParametros.get(i);
                        if (tipoParametroFor.get("tipo_parametro_id").equals(frase.get("tipo_parametro_id"))) {
                            tipoParametro = tipoParametroFor;
                            break;
                        }
                    }

                    if (tipoParametro.containsKey("frases")) {
                        frases = (ArrayList<HashMap>) tipoParametro.get("frases");
                    } else {
                        frases = new ArrayList<>();
                    }

                    //Criando objeto frase
                    HashMap fraseMap = new HashMap();
                    // The phrase is appended once for every tipo/parametro row pair that the
                    // lookups return. A type that maps to several parameter rows therefore lists
                    // the phrase under each of them.
                    fraseMap.put("frase_comentario", frase.get("frase_comentario"));
                    fraseMap.put("frase_laudo_id", frase.get("frase_laudo_id"));
                    fraseMap.put("tipo_parametro_id", frase.get("tipo_parametro_id"));

                    //Adicionando frases ao array
                    frases.add(fraseMap);

                    //Enviando frases montadas anteriormente ao tipoParametro
                    tipoParametro.put("frases", frases);

                    //Enviando tipoParametros montados anteriormente ao parâmetro
                    parametro.put("tipos_parametros", tiposParametros);

                    //Enviando parâmetro montado anteriormente à categoria
                    categoria.put("parametros", parametros);

                }

            }

        }

        // The categories are wrapped in a one-element array, so the payload takes the form frases:
        // [{categorias: [...]}].
        HashMap categoriaMap = new HashMap();
        categoriaMap.put("categorias", categorias);

        ArrayList<HashMap> frases = new ArrayList<>();
        frases.add(categoriaMap);

        map.put("frases", frases);



        Post post = new Post(timo.ecocloud.supports.WSConfig.URL_RELATORIO_C);

        // The org.json map constructor converts the nested HashMaps and ArrayLists into JSONObject
        // and JSONArray values.
        JSONObject postJSON = new JSONObject(map);
        post.setBody(postJSON);
        Request request = new Request(post);

        // onSuccess is empty, so a successful reply changes nothing in the app.
        request.setListener(new ResultClassCustom(this, R.string.app_name, "") {
            @Override
            public void onSuccess(JSONObject object, boolean status) throws Exception {
            }
        });

        request.execute();
    }

    /**
     * Scans a list of maps for an entry whose typeKey value equals the given string, despite the
     * name. It is used for categories, parameters and types alike. Entries without the key are
     * skipped, and an empty list returns false.
     */
    public boolean checkIfContainsCategory(ArrayList arrayList, String typeKey, String ifValueEquals) {

        boolean contains = false;

        for (int i = 0; i < arrayList.size(); i++) {
            HashMap item = (HashMap) arrayList.get(i);
            if (item.containsKey(typeKey)) {
                if (item.get(typeKey).equals(ifValueEquals)) {
                    contains = true;
                    break;
                }
            }
        }

        return contains;
    }

    /**
     * This is the main submission endpoint, separate from the URL_RELATORIO_C endpoint that
     * sendRelatorioC posts to.
     */
    @Override
    public String url() {
        return timo.ecocloud.supports.WSConfig.URL_MONTAR_LAUDO_C;
    }
}
