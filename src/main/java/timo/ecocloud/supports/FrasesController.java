/*
 * Loads the phrase catalogues for four report types from one JSON payload into local tables,
 * through helper classes that each drop a table and then refill it. saveData is the entry point.
 * The first time it runs without a flag in UserDefaults, it sets the flag and drops a fixed set of
 * keep and ID tables. It then dispatches on "tipo_laudo" to one of four private loaders. Each
 * loader reads its arrays, drops its catalogue tables and turns nested JSON into flat lists of
 * string maps for store or per-row inserts. Type 2 stores reference ranges and then runs the type
 * 1 loader. Type 3 builds a custom-topic tree in the instance field listCustomizadas.
 */
package timo.ecocloud.supports;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.commons.dbs.DBHelperKeepComentariosObservacoes;
import timo.ecocloud.commons.dbs.DBHelperKeepFotos;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.commons.dbs.DBHelperKeepMedidas;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepFrasesAdicionaisValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepFuncao;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperABObservacao;
import timo.ecocloud.laudoAB.dbs.DBHelperABPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABReferencia;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperMedidas;
import timo.ecocloud.laudoC.dbs.DBHelperCCategoriaFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCCategorias;
import timo.ecocloud.laudoC.dbs.DBHelperCComentarios;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCFrasesCustomizadas;
import timo.ecocloud.laudoC.dbs.DBHelperCFrasesReferencias;
import timo.ecocloud.laudoC.dbs.DBHelperCID;
import timo.ecocloud.laudoC.dbs.DBHelperCKeepFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCParametros;
import timo.ecocloud.laudoC.dbs.DBHelperCTipoParametros;
import timo.ecocloud.laudoD.dbs.DBHelperDComentarios;
import timo.ecocloud.laudoD.dbs.DBHelperDFrases;
import timo.ecocloud.laudoD.dbs.DBHelperDID;
import timo.ecocloud.laudoD.dbs.DBHelperDKeepPadraoFrase;
import timo.ecocloud.laudoD.dbs.DBHelperDReferencias;

/**
 * Every method is synchronized on the instance, so calls are serialized only when they share one
 * FrasesController. Separate instances can run their loaders at the same time against the same
 * tables.
 */
public class FrasesController {
    /**
     * UserDefaults key that gates the one-time drop block in saveData. Nothing in this class
     * removes it, so the drop block runs again only if the key disappears from UserDefaults.
     */
    private static final String KEY_HAS_LAUDANDO = "KEY_HAS_LAUDANDO";

    /**
     * Public static measurement ids numbered 1 to 10. They are not final, so any class can
     * reassign them at run time.
     */
    public static int MEDIDA_ID_RAIZ_AORTICA = 1;
    public static int MEDIDA_ID_AORTA_ASCENDENTE = 2;
    public static int MEDIDA_ID_ATRIO_ESQUERDO = 3;
    public static int MEDIDA_ID_VD_AE_VOLUME = 4;
    public static int MEDIDA_ID_DIASTOLICO = 5;
    public static int MEDIDA_ID_SISTOLICO = 6;
    public static int MEDIDA_ID_SEPTO = 7;
    public static int MEDIDA_ID_PAREDE = 8;
    public static int MEDIDA_ID_VD_BASAL = 9;
    public static int MEDIDA_ID_VD_MEDIO = 10;

    /**
     * Declared without a value and assigned in the static block below, which runs once when the
     * class is initialized.
     */
    public static int MEDIDA_ID_VD_FE_SUBJETIVA;
    public static int MEDIDA_ID_VD_FE_SIMPSON;

    static {
        MEDIDA_ID_VD_FE_SUBJETIVA = 15;
        MEDIDA_ID_VD_FE_SIMPSON = 15;
    }

    /**
     * Holds the custom-topic rows that getFrasesLaudoC and loopCustomizadas append to. It starts
     * empty for each new instance. This class only appends to it and never clears it, so a second
     * type 3 load on the same instance stores the earlier rows again, along with the new ones.
     */
    private List<HashMap<String, String>> listCustomizadas = new ArrayList<>();

    public FrasesController() {
    }

    /**
     * Returns true for any tipo_laudo, including unknown values that load nothing. It returns
     * false only when a JSONException comes from reading tipo_laudo or escapes a loader. Other
     * exceptions propagate to the caller, for example a ClassCastException in the valve pass or
     * anything a DB helper throws.
     */
    public synchronized boolean saveData(JSONObject jsonObjectData, Context ctx) {
        UserDefaults userDefaults = new UserDefaults(ctx);
        boolean returnFunction = false;

        // The flag is written before the drops. If a drop throws, the key is already set, so later
        // calls skip the whole block.
        if (!userDefaults.hasKey(KEY_HAS_LAUDANDO)) {
            userDefaults.write(KEY_HAS_LAUDANDO, true);

            // Each helper is built on ctx and its table dropped at once. Nothing here refills
            // these tables. The loader chosen below rebuilds only its own catalogue tables.
            DBHelperABKeepFrasesAdicionaisValvas dbHelperABKeepFrasesAdicionaisValvas = new DBHelperABKeepFrasesAdicionaisValvas(ctx);
            dbHelperABKeepFrasesAdicionaisValvas.dropTable();

            DBHelperABKeepPericardio dbHelperABKeepPericardio = new DBHelperABKeepPericardio(ctx);
            dbHelperABKeepPericardio.dropTable();

            DBHelperABKeepFuncao dbHelperABKeepFuncao = new DBHelperABKeepFuncao(ctx);
            dbHelperABKeepFuncao.dropTable();

            DBHelperABKeepValvas dbHelperABKeepValvas = new DBHelperABKeepValvas(ctx);
            dbHelperABKeepValvas.dropTable();

            DBHelperCKeepFrases dbHelperCKeepFrases = new DBHelperCKeepFrases(ctx);
            dbHelperCKeepFrases.dropTable();

            DBHelperKeepComentariosObservacoes dbHelperKeepComentariosObservacoes = new DBHelperKeepComentariosObservacoes(ctx);
            dbHelperKeepComentariosObservacoes.dropTable();

            DBHelperCID dbHelperCID = new DBHelperCID(ctx);
            dbHelperCID.dropTable();

            DBHelperKeepLaudosEmAndamento dbHelperKeepLaudosEmAndamento = new DBHelperKeepLaudosEmAndamento(ctx);
            dbHelperKeepLaudosEmAndamento.dropTable();

            DBHelperDID dbHelperDID = new DBHelperDID(ctx);
            dbHelperDID.dropTable();

            DBHelperKeepMedidas dbHelperKeepMedidas = new DBHelperKeepMedidas(ctx);
            dbHelperKeepMedidas.dropTable();

            DBHelperDKeepPadraoFrase dbHelperDKeepPadraoFrase = new DBHelperDKeepPadraoFrase(ctx);
            dbHelperDKeepPadraoFrase.dropTable();

            DBHelperKeepFotos dbHelperKeepFotos = new DBHelperKeepFotos(ctx);
            dbHelperKeepFotos.dropTable();

        }

        try {
            // getInt throws JSONException when "tipo_laudo" is missing or not a number. The catch
            // below turns that into false before any loader has run.
            int tipoLaudo = jsonObjectData.getInt("tipo_laudo");
            switch (tipoLaudo) {
                case 1:
                    getFrasesLaudoA(jsonObjectData, ctx);
                    returnFunction = true;
                    break;
                case 2:
                    // Type 2 loads the reference ranges and then calls getFrasesLaudoA itself, so
                    // it rebuilds every type 1 table as well.
                    getFrasesLaudoB(jsonObjectData, ctx);
                    returnFunction = true;
                    break;
                case 3:
                    getFrasesLaudoC(jsonObjectData, ctx);
                    returnFunction = true;
                    break;
                case 4:
                    getFrasesLaudoD(jsonObjectData, ctx);
                    returnFunction = true;
                    break;
                // An unrecognised type still reports success, although no catalogue table has been
                // touched. The drop block above may already have cleared the keep tables.
                default:
                    returnFunction = true;
                    break;
            }
        } catch (JSONException e) {
            // A loader that fails part-way leaves the tables it has already dropped empty or
            // partly filled. Nothing is rolled back.
            e.printStackTrace();
            returnFunction = false;
        }
        return returnFunction;
    }


    /**
     * All four arrays and "frase_normal" are read before any table is dropped. A payload missing
     * one of them therefore throws without changing the type 1 tables. The key spelled "percardio"
     * must match the payload exactly.
     */
    private synchronized void getFrasesLaudoA(JSONObject json, Context ctx) throws JSONException {
        JSONArray jsonArrayMedidas = json.getJSONObject("frases").getJSONArray("medidas");
        JSONArray jsonArrayValvas = json.getJSONObject("frases").getJSONArray("valvulas");
        JSONArray jsonArrayFuncao = json.getJSONObject("frases").getJSONArray("funcoes");
        JSONArray jsonArrayPericardio = json.getJSONObject("frases").getJSONArray("percardio");
        JSONObject jsonObjectFraseNormal;
        UserDefaults userDefaults = new UserDefaults(ctx);

        // Type 2 also writes this key, first in getFrasesLaudoB and again when it calls this
        // method.
        userDefaults.write("LAUDO_AB_FRASE_NORMAL", json.getString("frase_normal"));

        DBHelperMedidas dbHelperMedidas = new DBHelperMedidas(ctx);
        dbHelperMedidas.dropTable();

        // Measurements are inserted one row per faixa, as soon as each row is read. A medida with
        // three faixas gives three rows that repeat its medida_id and medida. A JSONException
        // part-way through keeps the rows inserted before it.
        for (int i = 0; i < jsonArrayMedidas.length(); i++) {

            JSONObject jsonObjectMedida = jsonArrayMedidas.getJSONObject(i);
            JSONArray jsonArrayFaixas = jsonObjectMedida.getJSONArray("faixas");

            for (int j = 0; j < jsonArrayFaixas.length(); j++) {
                JSONObject jsonObjectFaixa = jsonArrayFaixas.getJSONObject(j);

                String jsonKeyFrase = "frase";

                // For medida_id "17" or "18" the phrase text is read from "frase_laudo" instead of
                // "frase". The test is a string comparison, so a numeric id of 17 still matches
                // after getString, but a value such as "17.0" does not.
                if (
                        jsonObjectMedida.getString("medida_id").equals("18") ||
                                jsonObjectMedida.getString("medida_id").equals("17")
                ) {
                    jsonKeyFrase = "frase_laudo";
                }

                // The arguments are positional. The masculine range is passed min then max, and
                // the feminine range max then min. Any change must keep the parameter order of
                // insertMedida.
                dbHelperMedidas.insertMedida(
                        jsonObjectMedida.getString("medida_id"),
                        jsonObjectMedida.getString("medida"),
                        jsonObjectFaixa.getString("frase_medida_id"),
                        jsonObjectFaixa.getString("faixa_medida_id"),
                        jsonObjectFaixa.getString("min_masc"),
                        jsonObjectFaixa.getString("max_masc"),
                        jsonObjectFaixa.getString("max_fem"),
                        jsonObjectFaixa.getString("min_fem"),
                        jsonObjectFaixa.getString(jsonKeyFrase),
                        jsonObjectFaixa.getString("campo_observacao"),
                        jsonObjectFaixa.getString("campo_id")
                );
            }
        }

        DBHelperABValvas dbHelperABValvas = new DBHelperABValvas(ctx);
        dbHelperABValvas.dropTable();

        List<HashMap<String, String>> arrayList = new ArrayList<>();

        // First pass over the valves: the array position alone picks the UserDefaults key. Index 0
        // goes to MITRAL, 1 to TRICUSPIDE, 2 to AORTICA and 3 to PULMONAR, and any further valves
        // are skipped in this pass. Each valve's "normal" object must hold a field also named
        // "normal". The cast throws ClassCastException if "normal" is not an object.
        for (int i = 0; i < jsonArrayValvas.length(); i++) {
            jsonObjectFraseNormal = jsonArrayValvas.getJSONObject(i);
            jsonObjectFraseNormal = (JSONObject) jsonObjectFraseNormal.get("normal");
            if (i == 0) {
                userDefaults.write("LAUDO_AB_VALVA_NORMAL_MITRAL", jsonObjectFraseNormal.get("normal").toString());
            } else if (i == 1) {
                userDefaults.write("LAUDO_AB_VALVA_NORMAL_TRICUSPIDE", jsonObjectFraseNormal.get("normal").toString());
            } else if (i == 2) {
                userDefaults.write("LAUDO_AB_VALVA_NORMAL_AORTICA", jsonObjectFraseNormal.get("normal").toString());
            } else if (i == 3) {
                userDefaults.write("LAUDO_AB_VALVA_NORMAL_PULMONAR", jsonObjectFraseNormal.get("normal").toString());
            }
        }

        // Second pass, which flattens valvula, then atributos, then situacoes into one row per
        // situation. A valve with two attributes of three situations each yields six rows, each
        // repeating the valve and attribute fields. The state fields selected, valor_valva,
        // unidade_medida_valva and ordem all start as "0".
        for (int i = 0; i < jsonArrayValvas.length(); i++) {

            JSONObject jsonObjectValvas = jsonArrayValvas.getJSONObject(i);
            JSONArray jsonArrayAtributos = jsonObjectValvas.getJSONArray("atributos");

            for (int j = 0; j < jsonArrayAtributos.length(); j++) {

                JSONObject jsonObjectATributos = jsonArrayAtributos.getJSONObject(j);
                JSONArray jsonArraySituacoes = jsonObjectATributos.getJSONArray("situacoes");

                for (int k = 0; k < jsonArraySituacoes.length(); k++) {

                    JSONObject jsonObjectSituacoes = jsonArraySituacoes.getJSONObject(k);

                    final HashMap<String, String> map = new HashMap<>();
                    map.put("valvula_id", jsonObjectValvas.getString("valvula_id"));
                    map.put("valvula", jsonObjectValvas.getString("valvula"));
                    map.put("atributo_valvula_id", jsonObjectATributos.getString("atributo_valvula_id"));
                    map.put("atributo_valvula", jsonObjectATributos.getString("atributo_valvula"));
                    map.put("situacao_atributo_id", jsonObjectSituacoes.getString("situacao_atributo_id"));
                    map.put("situacao_atributo", jsonObjectSituacoes.getString("situacao_atributo"));
                    map.put("frase_laudo", jsonObjectSituacoes.getString("frase_laudo"));
                    map.put("frase_id", jsonObjectSituacoes.getString("frase_id"));
                    map.put("frase_observacao", jsonObjectSituacoes.getString("frase_observacao"));
                    map.put("selected", "0");
                    map.put("valor_valva", "0");
                    map.put("unidade_medida_valva", "0");
                    map.put("ordem", "0");
                    arrayList.add(map);
                }
            }
        }

        // The rows are written in one store call after the whole list is built. A JSONException
        // inside the loops therefore leaves this table dropped and empty.
        dbHelperABValvas.store(arrayList);

        DBHelperABFuncoes dbHelperABFuncoes = new DBHelperABFuncoes(ctx);
        dbHelperABFuncoes.dropTable();

        arrayList = new ArrayList<>();

        // Functions are flattened the same way, through funcoes, locais and situacoes. Here
        // "funcao_id" comes from the local object, while "funcao" comes from the parent function
        // object. value and unit start as empty strings, not "0".
        for (int i = 0; i < jsonArrayFuncao.length(); i++) {
            JSONObject jsonObjectFuncao = jsonArrayFuncao.getJSONObject(i);
            JSONArray jsonArrayLocais = jsonObjectFuncao.getJSONArray("locais");

            for (int j = 0; j < jsonArrayLocais.length(); j++) {
                JSONObject jsonObjectLocais = jsonArrayLocais.getJSONObject(j);
                JSONArray jsonSituacoes = jsonObjectLocais.getJSONArray("situacoes");

                for (int k = 0; k < jsonSituacoes.length(); k++) {
                    JSONObject jsonObjectSituacoes = jsonSituacoes.getJSONObject(k);
                    final HashMap<String, String> map = new HashMap<>();
                    map.put("funcao", jsonObjectFuncao.getString("funcao"));
                    map.put("funcao_id", jsonObjectLocais.getString("funcao_id"));
                    map.put("funcao_local_id", jsonObjectLocais.getString("funcao_local_id"));
                    map.put("funcao_local", jsonObjectLocais.getString("funcao_local"));
                    map.put("frase_funcao_id", jsonObjectSituacoes.getString("frase_funcao_id"));
                    map.put("situacao_funcao_id", jsonObjectSituacoes.getString("situacao_funcao_id"));
                    map.put("situacao_funcao", jsonObjectSituacoes.getString("situacao_funcao"));
                    map.put("frase_laudo", jsonObjectSituacoes.getString("frase_laudo"));
                    map.put("frase_id", jsonObjectSituacoes.getString("frase_id"));
                    map.put("frase_observacao", jsonObjectSituacoes.getString("frase_observacao"));
                    map.put("has_measure", jsonObjectSituacoes.getString("has_measure"));
                    map.put("is_cm", jsonObjectSituacoes.getString("is_cm"));
                    map.put("value", "");
                    map.put("unit", "");
                    map.put("ordem", "0");
                    arrayList.add(map);
                }
            }
        }

        dbHelperABFuncoes.store(arrayList);

        DBHelperABPericardio dbHelperABPericardio = new DBHelperABPericardio(ctx);
        dbHelperABPericardio.dropTable();

        arrayList = new ArrayList<>();

        // Pericardium rows are flattened through categorias and situacoes, one row per situation,
        // with ordem "0". They are stored in a single call once the loops finish.
        for (int i = 0; i < jsonArrayPericardio.length(); i++) {
            JSONObject jsonObjectPericardio = jsonArrayPericardio.getJSONObject(i);
            JSONArray jsonArrayCategorias = jsonObjectPericardio.getJSONArray("categorias");

            for (int j = 0; j < jsonArrayCategorias.length(); j++) {
                JSONObject jsonObjectCategorias = jsonArrayCategorias.getJSONObject(j);
                JSONArray jsonArraySituacoes = jsonObjectCategorias.getJSONArray("situacoes");

                for (int k = 0; k < jsonArraySituacoes.length(); k++) {
                    JSONObject jsonObjectSituacoes = jsonArraySituacoes.getJSONObject(k);
                    final HashMap<String, String> map = new HashMap<>();
                    map.put("pericardio_id", jsonObjectPericardio.getString("pericardio_id"));
                    map.put("pericardio", jsonObjectPericardio.getString("pericardio"));
                    map.put("categoria_pericardio_id", jsonObjectCategorias.getString("categoria_pericardio_id"));
                    map.put("categoria", jsonObjectCategorias.getString("categoria"));
                    map.put("frase_pericardio_id", jsonObjectSituacoes.getString("frase_pericardio_id"));
                    map.put("situacao_pericardio_id", jsonObjectSituacoes.getString("situacao_pericardio_id"));
                    map.put("situacao_pericardio", jsonObjectSituacoes.getString("situacao_pericardio"));
                    map.put("frase_laudo", jsonObjectSituacoes.getString("frase_laudo"));
                    map.put("frase_observacao", jsonObjectSituacoes.getString("frase_observacao"));
                    map.put("frase_id", jsonObjectSituacoes.getString("frase_id"));
                    map.put("ordem", "0");
                    arrayList.add(map);
                }
            }
        }

        dbHelperABPericardio.store(arrayList);

        // The observation table is dropped here and nothing in this loader refills it.
        DBHelperABObservacao dbHelperABObservacao = new DBHelperABObservacao(ctx);
        dbHelperABObservacao.dropTable();

    }

    /**
     * Reference ranges for type 2 are read from "frases" then "referencia" and stored before
     * getFrasesLaudoA runs. If the type 1 load then throws, these ranges stay stored while the
     * type 1 tables may be empty. Re-entering getFrasesLaudoA is allowed because Java monitors are
     * reentrant.
     */
    private synchronized void getFrasesLaudoB(JSONObject json, Context ctx) throws JSONException {

        UserDefaults userDefaults = new UserDefaults(ctx);
        userDefaults.write("LAUDO_AB_FRASE_NORMAL", json.getString("frase_normal"));

        JSONArray jsonArrayReferencia = json.getJSONObject("frases").getJSONArray("referencia");

        final DBHelperABReferencia dbHelperABReferencia = new DBHelperABReferencia(ctx);
        dbHelperABReferencia.dropTable();

        List<HashMap<String, String>> list = new ArrayList<>();

        for (int i = 0; i < jsonArrayReferencia.length(); i++) {
            JSONObject jsonObject = jsonArrayReferencia.getJSONObject(i);

            final HashMap<String, String> map = new HashMap<>();
            map.put("frase_referencia_id", jsonObject.getString("frase_referencia_id"));
            map.put("referencia_id", jsonObject.getString("referencia_id"));
            map.put("max_fem", jsonObject.getString("max_fem"));
            map.put("min_fem", jsonObject.getString("min_fem"));
            map.put("max_masc", jsonObject.getString("max_masc"));
            map.put("min_masc", jsonObject.getString("min_masc"));
            map.put("ordem", jsonObject.getString("ordem"));
            map.put("referencia", jsonObject.getString("referencia"));
            map.put("versao_frase_id", jsonObject.getString("versao_frase_id"));
            list.add(map);
        }
        dbHelperABReferencia.store(list);

        getFrasesLaudoA(json, ctx);
    }

    /**
     * The three top-level arrays are read before any drop. "frases_customizados" is read only near
     * the end, so a payload missing it throws after the other type 3 tables have been rebuilt.
     */
    private synchronized void getFrasesLaudoC(JSONObject json, Context ctx) throws JSONException {

        JSONArray jsonArrayFrases = json.getJSONArray("frases");
        JSONArray jsonArrayFrasesReferencias = json.getJSONArray("frases_referencias");
        JSONArray jsonArrayComentarios = json.getJSONArray("comentarios");

        // The five catalogue tables are dropped before the loop. The loop then calls store on each
        // of them many times, once per nested group rather than once overall.
        DBHelperCCategoriaFrases dbHelperCCategoriaFrases = new DBHelperCCategoriaFrases(ctx);
        dbHelperCCategoriaFrases.dropTable();

        DBHelperCCategorias dbHelperCCategorias = new DBHelperCCategorias(ctx);
        dbHelperCCategorias.dropTable();

        DBHelperCParametros dbHelperCParametros = new DBHelperCParametros(ctx);
        dbHelperCParametros.dropTable();

        DBHelperCTipoParametros dbHelperCTipoParametros = new DBHelperCTipoParametros(ctx);
        dbHelperCTipoParametros.dropTable();

        DBHelperCFrases dbHelperCFrases = new DBHelperCFrases(ctx);
        dbHelperCFrases.dropTable();

        List<HashMap<String, String>> listFrases = new ArrayList<>();

        // The nesting runs frases, categorias, parametros, tipos_parametros, then frases again,
        // and each level is stored after its children. Take one group with two categories, each
        // with one parametro of two tipos. dbHelperCFrases.store runs four times,
        // dbHelperCTipoParametros.store and dbHelperCParametros.store run twice each, and
        // dbHelperCCategorias.store runs once.
        for (int i = 0; i < jsonArrayFrases.length(); i++) {

            JSONObject jsonFrases = jsonArrayFrases.getJSONObject(i);
            HashMap<String, String> mapFrases = new HashMap<>();

            // CATEGORIAS FRASE
            List<HashMap<String, String>> listCategorias = new ArrayList<>();
            JSONArray jsonCategorias = jsonFrases.getJSONArray("categorias");

            for (int i_categoria = 0; i_categoria < jsonCategorias.length(); i_categoria++) {
                JSONObject jsonCategoria = jsonCategorias.getJSONObject(i_categoria);
                HashMap<String, String> mapCategoria = new HashMap<>();

                // PARAMETROS CATEGORIA
                List<HashMap<String, String>> listParamentros = new ArrayList<>();
                JSONArray jsonParametros = jsonCategoria.getJSONArray("parametros");
                for (int i_parametro = 0; i_parametro < jsonParametros.length(); i_parametro++) {
                    JSONObject jsonParametro = jsonParametros.getJSONObject(i_parametro);
                    HashMap<String, String> mapParametro = new HashMap<>();

                    // TIPOS PARAMENTROS PARAMETROS
                    List<HashMap<String, String>> listTiposParametro = new ArrayList<>();
                    JSONArray jsonTiposParametros = jsonParametro.getJSONArray("tipos_parametros");

                    for (int i_tipo_parametro = 0; i_tipo_parametro < jsonTiposParametros.length(); i_tipo_parametro++) {
                        JSONObject jsonTiposParametro = jsonTiposParametros.getJSONObject(i_tipo_parametro);
                        HashMap<String, String> mapTiposParametro = new HashMap<>();

                        // FRASES TIPOS PARAMENTROS
                        List<HashMap<String, String>> listFrasesTipoParametros = new ArrayList<>();
                        JSONArray jsonFrasesTipoParameros = jsonTiposParametro.getJSONArray("frases");

                        for (int i_frase = 0; i_frase < jsonFrasesTipoParameros.length(); i_frase++) {
                            JSONObject jsonFrase = jsonFrasesTipoParameros.getJSONObject(i_frase);
                            HashMap<String, String> mapFrase = new HashMap<>();

                            mapFrase.put("frase_laudo_id", jsonFrase.getString("frase_laudo_id"));
                            mapFrase.put("frase_id", jsonFrase.getString("frase_id"));
                            mapFrase.put("ordem", jsonFrase.getString("ordem"));
                            mapFrase.put("frase_comentario", jsonFrase.getString("frase_comentario"));
                            mapFrase.put("tipo_parametro_id", jsonFrase.getString("tipo_parametro_id"));
                            mapFrase.put("versao_frase_id", jsonFrase.getString("versao_frase_id"));
                            listFrasesTipoParametros.add(mapFrase);
                        }

                        // A tipo_parametro with no phrases still triggers this call, with an empty
                        // list.
                        dbHelperCFrases.store(listFrasesTipoParametros);

                        mapTiposParametro.put("tipo_parametro_id", jsonTiposParametro.getString("tipo_parametro_id"));
                        mapTiposParametro.put("parametro_id", jsonTiposParametro.getString("parametro_id"));
                        mapTiposParametro.put("tipo_parametro", jsonTiposParametro.getString("tipo_parametro"));
                        listTiposParametro.add(mapTiposParametro);
                    }

                    dbHelperCTipoParametros.store(listTiposParametro);

                    mapParametro.put("parametro_id", jsonParametro.getString("parametro_id"));
                    mapParametro.put("categoria_id", jsonParametro.getString("categoria_id"));
                    mapParametro.put("parametro", jsonParametro.getString("parametro"));
                    listParamentros.add(mapParametro);
                }

                dbHelperCParametros.store(listParamentros);

                mapCategoria.put("categoria_id", jsonCategoria.getString("categoria_id"));
                mapCategoria.put("laudo_aba_id", jsonCategoria.getString("laudo_aba_id"));
                mapCategoria.put("categoria", jsonCategoria.getString("categoria"));
                listCategorias.add(mapCategoria);
            }

            dbHelperCCategorias.store(listCategorias);

            // The group row keeps only href and nome. Its categories are linked only by their own
            // laudo_aba_id, not by any key written on this row.
            mapFrases.put("href", jsonFrases.getString("href"));
            mapFrases.put("nome", jsonFrases.getString("nome"));
            listFrases.add(mapFrases);
        }

        dbHelperCCategoriaFrases.store(listFrases);

        // The reference-range rows have the same nine fields as the type 2 and type 4 references,
        // read from the top-level "frases_referencias" array.
        DBHelperCFrasesReferencias dbHelperCFrasesReferencias = new DBHelperCFrasesReferencias(ctx);
        dbHelperCFrasesReferencias.dropTable();

        List<HashMap<String, String>> listFrasesReferencias = new ArrayList<>();

        for (int i = 0; i < jsonArrayFrasesReferencias.length(); i++) {
            JSONObject jsonObject = jsonArrayFrasesReferencias.getJSONObject(i);

            final HashMap<String, String> map = new HashMap<>();
            map.put("frase_referencia_id", jsonObject.getString("frase_referencia_id"));
            map.put("referencia_id", jsonObject.getString("referencia_id"));
            map.put("max_fem", jsonObject.getString("max_fem"));
            map.put("min_fem", jsonObject.getString("min_fem"));
            map.put("max_masc", jsonObject.getString("max_masc"));
            map.put("min_masc", jsonObject.getString("min_masc"));
            map.put("ordem", jsonObject.getString("ordem"));
            map.put("referencia", jsonObject.getString("referencia"));
            map.put("versao_frase_id", jsonObject.getString("versao_frase_id"));
            listFrasesReferencias.add(map);
        }

        dbHelperCFrasesReferencias.store(listFrasesReferencias);

        DBHelperCComentarios dbHelperCComentarios = new DBHelperCComentarios(ctx);
        dbHelperCComentarios.dropTable();

        List<HashMap<String, String>> listComentarios = new ArrayList<>();

        // Comments are stored in one call with their payload ordem and versao_frase_id. Unlike the
        // type 1 rows, nothing here sets a default state.
        for (int i = 0; i < jsonArrayComentarios.length(); i++) {
            JSONObject jsonObject = jsonArrayComentarios.getJSONObject(i);

            final HashMap<String, String> map = new HashMap<>();
            map.put("comentario", jsonObject.getString("comentario"));
            map.put("comentario_laudo_id", jsonObject.getString("comentario_laudo_id"));
            map.put("ordem", jsonObject.getString("ordem"));
            map.put("versao_frase_id", jsonObject.getString("versao_frase_id"));
            listComentarios.add(map);
        }

        dbHelperCComentarios.store(listComentarios);

        // Custom topics: each group adds one header row and then its descendants through
        // loopCustomizadas. The field listCustomizadas, not a local list, collects them all.
        DBHelperCFrasesCustomizadas dbHelperCFrasesCustomizadas = new DBHelperCFrasesCustomizadas(ctx);
        dbHelperCFrasesCustomizadas.dropTable();

        JSONArray jsonArrayFrasesCustomizados = json.getJSONArray("frases_customizados");
        for (int i = 0; i < jsonArrayFrasesCustomizados.length(); i++) {
            JSONObject jsonObjectDados = jsonArrayFrasesCustomizados.getJSONObject(i);

            // A group with no "frases" key or an empty array is skipped completely, so its topic
            // gets no header row.
            if (jsonObjectDados.has("frases") && jsonObjectDados.getJSONArray("frases").length() > 0) {
                JSONArray jsonArraySubFrases = jsonObjectDados.getJSONArray("frases");
                // The header row's id is taken from the first child's "topico_customizado_id". A
                // topic whose first child has topico_customizado_id 12 gets a header with
                // frase_topico_id "12", and every direct child records "12" as its parent. getInt
                // throws if that child lacks the field.
                int firstElement = jsonArraySubFrases.getJSONObject(0).getInt("topico_customizado_id");
                final HashMap<String, String> map = new HashMap<>();
                map.put("frase_topico_id", String.valueOf(firstElement));
                map.put("topico_customizado_id", "");
                map.put("frase_topico", jsonObjectDados.getString("topico"));
                map.put("parent_frase_topico_id", "");
                map.put("selected", "");
                // The header row has no "end_of_line" key, unlike the rows from loopCustomizadas.
                // It is appended before its children, so it precedes its subtree in the stored
                // list.
                listCustomizadas.add(map);

                loopCustomizadas(jsonArraySubFrases, firstElement);
            }
        }
        // This stores everything in the field, which includes rows from any earlier type 3 load on
        // this instance.
        dbHelperCFrasesCustomizadas.store(listCustomizadas);

    }

    /**
     * Adds one row per sub-phrase and recurses into non-empty "frases" arrays before adding the
     * current row, so each row follows all of its descendants. For a topic with id 5 and a child
     * with id 7, under header 12, the list gets 7 (parent 5, end_of_line "1") and then 5 (parent
     * 12, end_of_line "0"). Recursion depth follows the JSON nesting depth.
     */
    private synchronized void loopCustomizadas(JSONArray jsonObjectSubFrases, int parentID) throws JSONException {
        for (int i_sub_frase = 0; i_sub_frase < jsonObjectSubFrases.length(); i_sub_frase++) {
            JSONObject jsonObjectSubFrase = jsonObjectSubFrases.getJSONObject(i_sub_frase);


            final HashMap<String, String> mapSubFrases = new HashMap<>();
            mapSubFrases.put("frase_topico_id", jsonObjectSubFrase.getString("frase_topico_id"));
            // topico_customizado_id repeats the row's own frase_topico_id, while on the group
            // header row that field is empty.
            mapSubFrases.put("topico_customizado_id", jsonObjectSubFrase.getString("frase_topico_id"));
            mapSubFrases.put("frase_topico", jsonObjectSubFrase.getString("frase_topico"));
            mapSubFrases.put("parent_frase_topico_id", String.valueOf(parentID));
            mapSubFrases.put("selected", "");

            if (jsonObjectSubFrase.has("frases") && jsonObjectSubFrase.getJSONArray("frases").length() > 0) {
                // The child's parent id comes from getInt on frase_topico_id, so the children of 5
                // store "5" as parent_frase_topico_id. getInt throws if the id is not numeric,
                // even though the row itself reads it with getString.
                loopCustomizadas(jsonObjectSubFrase.getJSONArray("frases"), jsonObjectSubFrase.getInt("frase_topico_id"));
                mapSubFrases.put("end_of_line", "0");
            } else {
                mapSubFrases.put("end_of_line", "1");
            }

            listCustomizadas.add(mapSubFrases);
        }
    }

    /**
     * The catch only prints the trace and rethrows. saveData then prints it again and returns
     * false. All three arrays are read before any table is dropped.
     */
    private synchronized void getFrasesLaudoD(JSONObject json, Context ctx) throws JSONException {
        try {
            JSONArray jsonArrayFrases = json.getJSONArray("frases");
            JSONArray jsonArrayFrasesReferencias = json.getJSONArray("frases_referencias");
            JSONArray jsonArrayFrasesIds = json.getJSONArray("frases_ids");

            DBHelperDFrases dbHelperDFrases = new DBHelperDFrases(ctx);
            dbHelperDFrases.dropTable();

            List<HashMap<String, String>> listFrases = new ArrayList<>();

            for (int i = 0; i < jsonArrayFrases.length(); i++) {

                JSONObject jsonObject = jsonArrayFrases.getJSONObject(i);

                HashMap<String, String> map = new HashMap<>();
                // Each condition row starts unselected and unedited, with an empty
                // comentario_edited. The payload supplies the remaining fields as they are.
                map.put("frase_condicao_id", jsonObject.getString("frase_condicao_id"));
                map.put("versao_frase_id", jsonObject.getString("versao_frase_id"));
                map.put("comentario_condicao_id", jsonObject.getString("comentario_condicao_id"));
                map.put("comentario", jsonObject.getString("comentario"));
                map.put("condicao", jsonObject.getString("condicao"));
                map.put("selected", "0");
                map.put("edited", "0");
                map.put("comentario_edited", "");
                listFrases.add(map);
            }

            dbHelperDFrases.store(listFrases);



            DBHelperDReferencias dbHelperDReferencias = new DBHelperDReferencias(ctx);
            dbHelperDReferencias.dropTable();

            List<HashMap<String, String>> listFrasesReferencias = new ArrayList<>();

            for (int i = 0; i < jsonArrayFrasesReferencias.length(); i++) {
                JSONObject jsonObject = jsonArrayFrasesReferencias.getJSONObject(i);

                final HashMap<String, String> map = new HashMap<>();
                map.put("frase_referencia_id", jsonObject.getString("frase_referencia_id"));
                map.put("referencia_id", jsonObject.getString("referencia_id"));
                map.put("max_fem", jsonObject.getString("max_fem"));
                map.put("min_fem", jsonObject.getString("min_fem"));
                map.put("max_masc", jsonObject.getString("max_masc"));
                map.put("min_masc", jsonObject.getString("min_masc"));
                map.put("ordem", jsonObject.getString("ordem"));
                map.put("referencia", jsonObject.getString("referencia"));
                map.put("versao_frase_id", jsonObject.getString("versao_frase_id"));
                listFrasesReferencias.add(map);
            }

            dbHelperDReferencias.store(listFrasesReferencias);

            DBHelperDComentarios dbHelperDComentarios = new DBHelperDComentarios(ctx);
            dbHelperDComentarios.dropTable();

            // One row is inserted per element of "frases_ids", in payload order, through
            // positional arguments. Rows inserted before a failing element remain in the table.
            for (int i_id = 0; i_id < jsonArrayFrasesIds.length(); i_id++) {
                JSONObject jsonObjectFraseId = jsonArrayFrasesIds.getJSONObject(i_id);
                dbHelperDComentarios.insertComentario(
                        jsonObjectFraseId.getString("id_frase_id"),
                        jsonObjectFraseId.getString("id"),
                        jsonObjectFraseId.getString("ordem"),
                        jsonObjectFraseId.getString("versao_frase_id")
                );
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
