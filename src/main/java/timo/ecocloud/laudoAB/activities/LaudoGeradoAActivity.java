/*
 * Builds a cardiac report screen from stored measurements and sends it on request. onCreate binds
 * the extra views, then runs one setter per report section in a fixed order. Each setter reads
 * values from the defaults store, reference phrases from the DBHelper tables and patient data from
 * dadosPaciente, and writes formatted text into TextViews. Some setters also keep computed values
 * in fields (feFormatted, feType, espessuraRelativaFormatted, indiceMassaVentriculo,
 * relacaoSeptoParede). The send menu action later reads those fields back, together with the
 * on-screen text, to build a JSON payload for SendLaudoABActivity.
 */
package timo.ecocloud.laudoAB.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudoGeradoAB;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.laudoAB.dbs.DBHelperMedidas;
import timo.ecocloud.pojos.DiastolicaMeasures;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class LaudoGeradoAActivity extends ActivityLaudoGeradoAB {

    private TextView tvDiametroSistolico, tvRelacaoSeptoParede;
    private TextView tvEspessuraRelativa, tvSepto, tvParede;
    private TextView tvFeTitle, tvAorta;

    /**
     * Stored by setFE and setEspessuraRelativa so the send action reuses the exact strings shown
     * on screen instead of recomputing them.
     */
    private String feFormatted;
    private String espessuraRelativaFormatted;

    @BindView(R.id.ll_contratilidade)
    protected LinearLayout llContratilidade;

    /**
     * Set by setContratilidade from the LAUDO_AB_CONTRATILIDADE_SEGMENTAR flag. It stays false
     * when the key is absent.
     */
    Boolean isContratilidade;
    /**
     * Holds the parenthesised method label chosen in setFE. The send action strips the
     * parentheses, so "(Simpson)" is sent as "Simpson".
     */
    private String feType;

    /**
     * situacao_funcao_id values that checkIfSentenceIsExceptionToVentriculoDireito keeps out of
     * the contractility text and moves into the right-ventricle list.
     */
    private static final String FUNCAO_FAC = "61", FUNCAO_SVD = "59", FUNCAO_TAPSE = "60";

    /**
     * Ids passed to getMedida to look up the reference phrase for each measurement.
     */
    private static final int MEDIDA_ID_AORTA_ASCENDENTE = 2, MEDIDA_ID_RAIZ_AORTICA = 1,
            MEDIDA_ID_DIAMETRO_SISTOLICO = 6, MEDIDA_ID_SEPTO = 7, MEDIDA_ID_PAREDE = 8;


    /**
     * Stays 0 when setVentriculoEsquerdo cannot read the patient's weight or height, and 0 is then
     * what gets sent.
     */
    private float indiceMassaVentriculo;
    float espessuraRelativa;

    @Override
    protected int getLayoutBody() {
        return R.layout.ly_body_laudo_gerado_a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: the setters below write into tvSepto, tvAorta and the other views that
        // it binds, and those fields are null until then.
        setLayout();
        setFE();
        setVentriculoEsquerdo();
        setEspessuraRelativa();
        setDiametroDiastolico(true);
        setDiametroSistolico();
        setAortaMedida();
        setAtrioEsquerdo(true);
        setVentriculoDireito();
        // Runs after setVentriculoDireito and fixes the section numbering of the observations
        // header, which setObservacoes then fills.
        setContratilidade();
        setObservacoes();
    }

    @Override
    public void clearKeepersTable() {
        LaudarABActivity.clearKeepersTable(this);
    }

    @Override
    protected void setContratilidadeSegmentar(final String nextLetter) {
        // The observations header takes the letter passed in. The contractility block is hidden
        // unless the flag is both present and true.
        if (defaults.hasKey("LAUDO_AB_CONTRATILIDADE_SEGMENTAR")) {
            if ((Boolean) defaults.read("LAUDO_AB_CONTRATILIDADE_SEGMENTAR")) {
                tvContratilidadeSegmentar.setText(defaultsMain.read("LAUDO_AB_FRASE_NORMAL").toString());
            } else {
                llContratilidade.setVisibility(View.GONE);
                tvObservacao.setText(nextLetter + " - OBSERVAÇÕES");
            }
        } else {
            llContratilidade.setVisibility(View.GONE);
            tvObservacao.setText(nextLetter + " - OBSERVAÇÕES");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When offline, every item, including home, is passed to the superclass unhandled.
        if (!Utils.checkIfConnected(this)) return super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_send_laudo) {

            Intent it = new Intent(this, SendLaudoABActivity.class);

            // This local instance shadows the field. Only the token is read from it; the
            // measurements come from this.defaults.
            UserDefaults defaults = new UserDefaults(this);

            float septo = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
            float parede = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);

            float diametroDiastolico = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
            float diametroSistolico = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);

            // Each valve text is split on line breaks so that every displayed line becomes one
            // element of its JSON array.
            String[] valvaMitral = tvValvaMitral.getText().toString().split("\n");
            String[] valvaTricuspide = tvValvaTricuspide.getText().toString().split("\n");
            String[] valvaAortica = tvValvaAortica.getText().toString().split("\n");
            String[] valvaPulmonar = tvValvaPulmonar.getText().toString().split("\n");

            JSONArray mitrais = new JSONArray();
            for (String s : valvaMitral) {
                mitrais.put(s);
            }

            JSONArray tricuspides = new JSONArray();
            for (String s : valvaTricuspide) {
                tricuspides.put(s);
            }

            JSONArray valvasAorticas = new JSONArray();
            for (String s : valvaAortica) {
                valvasAorticas.put(s);
            }

            JSONArray pulmonares = new JSONArray();
            for (String s : valvaPulmonar) {
                pulmonares.put(s);
            }

            JSONObject object = new JSONObject();

            try {

                object.put("token", defaults.read("UserTokenTAG"));
                object.put("consulta_id", dadosPaciente.get("consulta_id"));
                object.put("septo", septo);
                object.put("parede", parede);
                // String.format uses the default locale, so these numbers may be sent with a comma
                // decimal separator.
                object.put("relacaoSeptoParede", String.format("%.2f", relacaoSeptoParede));
                object.put("indiceMassa", String.format("%.2f", indiceMassaVentriculo) + " g/m\u00b2");
                object.put("diametroDiastolico", String.format("%.2f", diametroDiastolico));
                object.put("diametroSistolico", String.format("%.2f", diametroSistolico));
                object.put("fe", feFormatted);
                object.put("tipoFE", feType.replace("(", "").replace(")", ""));
                object.put("espessuraRelativa", espessuraRelativaFormatted);
                object.put("mitral", mitrais);
                object.put("tricuspide", tricuspides);
                object.put("aortica", valvasAorticas);
                object.put("pulmonar", pulmonares);
                object.put("aorta", tvAorta.getText().toString());
                object.put("atrioEsquerdo", tvAtrioEsquerdo.getText().toString());
                object.put("ventriculoDireito", tvVentriculoDireito.getText().toString());
                object.put("atrioDireito", tvAtrioDireito.getText().toString());
                object.put("pericardio", tvPericardio.getText().toString());
                // Sent only when the view exists; otherwise the payload has no
                // contratilidadeSegmentar key.
                if (tvContratilidadeSegmentar != null)
                    object.put("contratilidadeSegmentar", listFrases(tvContratilidadeSegmentar.getText().toString()));
                object.put("observacoes", listFrases(tvComentarios.getText().toString()));
                object.put("impressoesDiagnosticas", listFrases(tvId.getText().toString()));

                JSONArray allImages = new JSONArray();

                // Null or empty image entries are skipped, so the array holds only real values.
                for (String s : images) {
                    if (s != null && s.length() > 0)
                        allImages.put(s);
                }

                it.putExtra("imgArray", allImages.toString());
                it.putExtra("consulta_id", dadosPaciente.getString("consulta_id"));

                it.putExtra("object", object.toString());
                it.putExtra("URL", timo.ecocloud.supports.WSConfig.URL_MONTAR_LAUDO_A);

            } catch (JSONException e) {
                e.printStackTrace();
                // without the report object there is nothing to send
                Toast.makeText(this, "Não foi possível montar o laudo", Toast.LENGTH_SHORT).show();
                // Returns before starting the send screen, because the payload could not be built.
                return true;
            }

            it.putExtra("dadosPaciente", dadosPaciente.toString());
            // Request code 1 identifies this launch when the result comes back.
            startActivityForResult(it, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Splits text into one JSON array element per line. An empty string yields an array with a
     * single empty element, because split returns one element for empty input.
     */
    private JSONArray listFrases(String string) {
        String[] list = string.split("\n");
        JSONArray listOfFrases = new JSONArray();
        for (String s : list) {
            listOfFrases.put(s);
        }

        return listOfFrases;
    }

    /**
     * Builds the right-ventricle text in stages: basal/medio lines, a fallback phrase, the
     * setCalculosVD output, one contractility phrase, then every funcao_id 5 row that has a value.
     * Each stage is joined to the previous one with a newline.
     */
    private void setVentriculoDireito() {

        float basal = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_BASAL);
        HashMap<String, String> valuesBasal = getMedida(Integer.parseInt(MEDIDA_ID_VENTRICULO_DIREITO_BASAL));

        float medio = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_MEDIO);
        HashMap<String, String> valuesMedio = getMedida(Integer.parseInt(MEDIDA_ID_VENTRICULO_DIREITO_MEDIO));

        StringBuilder valueBasalText = new StringBuilder();
        // A measurement counts only if its database value parses above zero. The number shown next
        // to it still comes from the prefs store.
        boolean basalFilled = valuesBasal != null && valuesBasal.get("value") != null && Float.parseFloat(valuesBasal.get("value").toString()) > 0;
        boolean medioFilled = valuesMedio != null && valuesMedio.get("value") != null && Float.parseFloat(valuesMedio.get("value").toString()) > 0;
        if (basalFilled && medioFilled) {
            valueBasalText.append("Basal: ").append(basal).append(" mm - ").append(valuesBasal.get("MEDIDA_FRASE_LAUDO")).append('\n').append("Médio: ").append(medio).append(" mm - ").append(valuesMedio.get("MEDIDA_FRASE_LAUDO"));
        } else if (basalFilled) {
            valueBasalText.append("Basal: ").append(basal).append(" mm - " + valuesBasal.get("MEDIDA_FRASE_LAUDO"));
        } else if (medioFilled) {
            valueBasalText.append("Médio: ").append(medio).append(" mm - " + valuesMedio.get("MEDIDA_FRASE_LAUDO"));
        }

        DBHelperMedidas dbHelperMedidas = new DBHelperMedidas(this);
        ArrayList<HashMap<String, String>> list = dbHelperMedidas.getMedidaWithId("17");

        boolean isVentriculoDireitoDilatado = defaults.hasKey("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO") && Boolean.valueOf(defaults.read("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO").toString());

        HashMap<String, String> valuesContratilidadeVDNormal = new HashMap<>();

        // Chooses the fallback phrase from the rows returned for id 17: MEDIDA_FAIXA_ID 81 when
        // the dilated flag is true, otherwise 80. If several rows match, the last one wins.
        if (isVentriculoDireitoDilatado) {
            for (HashMap<String, String> map : list) {
                if (map.get("MEDIDA_FAIXA_ID").equals("81")) {
                    valuesContratilidadeVDNormal = map;
                }
            }
        } else {
            for (HashMap<String, String> map : list) {
                if (map.get("MEDIDA_FAIXA_ID").equals("80")) {
                    valuesContratilidadeVDNormal = map;
                }
            }
        }

        // The fallback phrase is used only when neither basal nor medio was filled.
        if (valueBasalText.length() == 0)
            valueBasalText.append(valuesContratilidadeVDNormal.get("MEDIDA_FRASE_LAUDO"));

        CharSequence calculo = setCalculosVD();

        if (calculo.length() > 0)
            valueBasalText.append('\n');

        valueBasalText.append(calculo);

        boolean isContratilidadeVDNormal = (boolean) defaults.read("LAUDO_FUNCAO_CALCULO");
        // The LAUDO_FUNCAO_CALCULO flag picks situacao_funcao_id 58 when true or 57 when false.
        // Only the first matching row's frase_laudo is used, and an empty result appends an empty
        // phrase.
        int situacao_contratilidade_id = isContratilidadeVDNormal ? 58 : 57;
        DBHelperABFuncoes dbHelperABFuncoes = new DBHelperABFuncoes(this);
        ArrayList<HashMap<String, String>> listFuncoes = dbHelperABFuncoes
                .where("funcao_id", "=", 5, "AND")
                .where("situacao_funcao_id", "=", situacao_contratilidade_id)
                .execute();


        String frase = "";
        if (listFuncoes.size() > 0)
            frase = listFuncoes.get(0).get("frase_laudo").toString();

        if (valueBasalText.length() == 0) {
            valueBasalText.append(frase);
        } else {
            valueBasalText.append("\n" + frase);
        }

        DBHelperABFuncoes dbHelperABFuncoesModulo5 = new DBHelperABFuncoes(this);

        ArrayList<HashMap<String, String>> moduloArrayList = dbHelperABFuncoesModulo5
                .where("funcao_id", "=", 5)
                .execute();

        // Rows with an empty value are skipped. The others are written as phrase, value and unit,
        // for example "X 20 mm" for value 20 and unit mm.
        for (HashMap<String, String> map : moduloArrayList) {
            if (map.get("value").toString().length() > 0) {
                String text = map.get("frase_laudo") + " " + map.get("value") + " " + map.get("unit");
                if (valueBasalText.length() == 0) {
                    valueBasalText.append(text);
                } else {
                    valueBasalText.append("\n" + text);
                }
            }
        }

        tvVentriculoDireito.setText(valueBasalText);
    }

    /**
     * Collects every selected function row (except the three right-ventricle ones) under the
     * optional normal phrase, then shows or hides the block and numbers the observations header.
     */
    void setContratilidade() {
        DBHelperABFuncoes dbHelperABFuncoes = new DBHelperABFuncoes(this);
        ArrayList<HashMap<String, String>> list = dbHelperABFuncoes.where("selected", "=", 1).execute();
        StringBuilder frases = new StringBuilder();
        setFuncoesA(list, frases, false);

        isContratilidade = false;

        if (defaults.hasKey("LAUDO_AB_CONTRATILIDADE_SEGMENTAR")) {
            isContratilidade = (Boolean) defaults.read("LAUDO_AB_CONTRATILIDADE_SEGMENTAR");
        }

        if (isContratilidade)
            tvContratilidadeSegmentar.setText(defaultsMain.read("LAUDO_AB_FRASE_NORMAL").toString());

        if (frases.length() > 0) {
            if (tvContratilidadeSegmentar.getText().length() > 0) {
                tvContratilidadeSegmentar.setText(tvContratilidadeSegmentar.getText() + "\n" + frases);
            } else {
                tvContratilidadeSegmentar.setText(frases);
            }
        }

        // The block is hidden only when the flag is false and no phrase was collected. The
        // observations section then becomes VIII instead of IX.
        if (!isContratilidade && frases.length() == 0) {
            llContratilidade.setVisibility(View.GONE);
            tvObservacao.setText("VIII - OBSERVAÇÕES");
        } else {
            tvObservacao.setText("IX - OBSERVAÇÕES");
        }

    }

    /**
     * Appends one line per row to frase. A row whose value is empty contributes only its phrase;
     * otherwise the phrase is followed by value and unit. When computedVD is false, rows matching
     * FUNCAO_FAC, FUNCAO_SVD or FUNCAO_TAPSE are skipped.
     */
    protected void setFuncoesA(ArrayList<HashMap<String, String>> list, StringBuilder frase, boolean computedVD) {
        for (HashMap<String, String> map : list) {

            if (!computedVD && checkIfSentenceIsExceptionToVentriculoDireito(map))
                continue;

            String text = map.get("frase_laudo");
            if (!map.get("value").equals("")) {
                text += " " + map.get("value") + " " + map.get("unit");
            }
            if (frase.length() > 0) {
                frase.append('\n');
                frase.append(text);
            } else {
                frase.append(text);
            }
        }
    }

    /**
     * Besides returning true for FUNCAO_FAC, FUNCAO_SVD and FUNCAO_TAPSE rows, this adds them to
     * the inherited valuesContratilidadeVDDiminuida list. Each call therefore grows that list.
     */
    private boolean checkIfSentenceIsExceptionToVentriculoDireito(HashMap<String, String> map) {
        String funcao_string = map.get("situacao_funcao_id");
        boolean notCheckThisList = false;
        if (funcao_string.equals(FUNCAO_FAC) || funcao_string.equals(FUNCAO_SVD) || funcao_string.equals(FUNCAO_TAPSE)) {
            notCheckThisList = true;
            valuesContratilidadeVDDiminuida.add(map);
        }
        return notCheckThisList;
    }

    private void setVentriculoEsquerdo() {

        float mPeso, cAltura, parede, septo, diastolicoCorrelacao;

        try {
            mPeso = Float.valueOf(dadosPaciente.getJSONObject("paciente").getString("peso"));
            // Height is multiplied by 100 before the body-surface call; for example 1.70 becomes
            // 170.
            cAltura = Float.valueOf(dadosPaciente.getJSONObject("paciente").getString("altura")) * 100;

            parede = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
            septo = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
            diastolicoCorrelacao = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);

            // massa do ventrículo esquerdo, depois indexada pela superfície corpórea
            double diferenca = (float) (Math.pow((parede + septo + diastolicoCorrelacao), 3) - Math.pow(diastolicoCorrelacao, 3));
            // Example: parede 10, septo 10, diastolic 50 gives 70³ − 50³ = 218000. Multiplied by
            // 0.832 that is 181376; adding 600 gives 181976. Dividing by 1000 gives 181.976, which
            // is then divided by the body surface area.
            diferenca *= 0.8 * 1.04;
            diferenca += 600; // 0.6 g, before the mm³ to cm³ division

            float v = (float) diferenca / 1000;
            indiceMassaVentriculo = v / Utils.getSuperficieCorporea(mPeso, cAltura);

            // This inner try keeps a failure while labelling the views from discarding the index
            // already computed. A failure in the outer block, such as missing weight, leaves the
            // index at 0.
            try {
                String strIndMVE = String.format("%.2f", indiceMassaVentriculo);
                tvIndiceMassa.setText(strIndMVE + " g/m\u00b2");

                HashMap<String, String> values = getMedida(MEDIDA_ID_SEPTO);

                String strSepto = String.format("%.0f", septo);
                tvSepto.setText(strSepto + " mm - " + values.get("MEDIDA_FRASE_LAUDO"));

                tvIndiceMassa.setText(strIndMVE + " g/m\u00b2");

                values = getMedida(MEDIDA_ID_PAREDE);

                String strParede = String.format("%.0f", parede);
                tvParede.setText(strParede + " mm - " + values.get("MEDIDA_FRASE_LAUDO"));

                // The ratio is computed only when both values are positive. Example: septo 12,
                // parede 10 gives 1.20. Otherwise the view and the field keep their previous
                // values.
                if (septo > 0 && parede > 0) {
                    relacaoSeptoParede = septo / parede;
                    String strRel = String.format("%.2f", relacaoSeptoParede);
                    tvRelacaoSeptoParede.setText(strRel);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEspessuraRelativa() {

        float diametroDiastolico, parede;
        parede = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        diametroDiastolico = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);

        espessuraRelativa = 0;

        // Example: parede 9, diastolic 45 gives 2 × 9 / 45 = 0.40. If either value is missing or
        // zero, 0.00 is shown.
        if (parede > 0 && diametroDiastolico > 0)
            espessuraRelativa = 2 * parede / diametroDiastolico;

        espessuraRelativaFormatted = String.format("%.2f", espessuraRelativa);
        tvEspessuraRelativa.setText(espessuraRelativaFormatted);

    }

    private void setDiametroSistolico() {
        float diametroSistolico = Utils.getValueFromPref(defaults,
                "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);

        String strDiam = String.format("%.1f", diametroSistolico);
        HashMap<String, String> values = getMedida(MEDIDA_ID_DIAMETRO_SISTOLICO);

        tvDiametroSistolico.setText(strDiam + " mm - " + values.get("MEDIDA_FRASE_LAUDO"));
    }

    @Override
    protected void setFE() {

        feType = "";
        // A value of -1 means not stored. The search order is subjective, then Simpson, then
        // Teichholz, and the first value found wins.
        float fe = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        feType = "(Subjetiva)";

        if (fe == -1) {
            fe = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
            feType = "(Simpson)";
        }

        if (fe == -1) {
            fe = Utils.getValueFromPref(defaults, "MEDIDAS_KEYValueUserMedidasFeTAG");
            feType = "(Teichholz)";
        } else {
            // Only subjective and Simpson values are divided by 100 (65 becomes 0.65). A Teichholz
            // value is used as stored.
            fe /= 100;
        }

        feFormatted = String.format("%.2f", fe);

        DBHelperMedidas dbHelperMedidas = new DBHelperMedidas(this);
        // Takes the first reference row for id 15 and compares against its male or female minimum,
        // chosen by the patient's sexo.
        HashMap<String, String> valuesMap = dbHelperMedidas.getMedidaWithId("15").get(0);

        String min_val = "0";
        try {
            if (dadosPaciente.getJSONObject("paciente").get("sexo").equals("Masculino"))
                min_val = valuesMap.get("MEDIDA_FAIXA_MIN_MASC");
            else
                min_val = valuesMap.get("MEDIDA_FAIXA_MIN_FEM");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        min_val = min_val.replace(",", ".");
        float minVal = Float.valueOf(min_val);

        // Commas are turned into dots before parsing because the formatted string follows the
        // default locale. For example, "0,65" is compared as 0.65 against the minimum.
        if (Float.valueOf(feFormatted.replace(",", ".")) >= minVal)
            tvFe.setText(feFormatted + " - Normal.");
        else
            tvFe.setText(feFormatted + " - Anormal.");

        if (feType.length() > 0)
            tvFeTitle.setText("FE: " + feType + ": ");
        else
            tvFeTitle.setText("FE: ");
    }

    private void setAortaMedida() {

        float aortaAscendente = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.AORTA_ASCENDENTE);
        float raizAortica = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.RAIZ_AORTICA);

        HashMap<String, String> aorta = getMedida(MEDIDA_ID_AORTA_ASCENDENTE);
        HashMap<String, String> raiz = getMedida(MEDIDA_ID_RAIZ_AORTICA);

        String strAorta = String.format("%.0f", aortaAscendente);
        String strRaiz = String.format("%.0f", raizAortica);

        // Each line is included only when its database value parses above zero. A missing
        // ascending aorta drops its line entirely, while a missing root is reported as "Normal."
        // next to a measured ascending aorta.
        boolean aortaAd = aorta != null && aorta.size() > 0 && Float.valueOf(aorta.get("value")) > 0;
        boolean raizAor = raiz != null && raiz.size() > 0 && Float.valueOf(raiz.get("value")) > 0;

        if (aortaAd && raizAor) {
            tvAorta.setText("Raíz aórtica: " + strRaiz + " mm - " + raiz.get("MEDIDA_FRASE_LAUDO") + "\nAorta ascendente: " + strAorta + " mm - " + aorta.get("MEDIDA_FRASE_LAUDO"));
        } else if (aortaAd) {
            tvAorta.setText("Aorta ascendente: " + strAorta + " mm - " + aorta.get("MEDIDA_FRASE_LAUDO") + "\nRaíz aórtica: Normal.");
        } else if (raizAor) {
            tvAorta.setText("Raíz aórtica: " + strRaiz + " mm - " + raiz.get("MEDIDA_FRASE_LAUDO"));
        } else {
            tvAorta.setText("Aorta ascendente: Normal.\nRaíz aórtica: Normal.");
        }
    }

    @Override
    protected void setObservacoes() {
        super.setObservacoes();
        // Diastolic measures are read from Hawk under a key suffixed with laudoId. An item is
        // added as sentence, value and unit only when both sentence and value are non-empty, one
        // item per line.
        if (Hawk.contains("diastMeasures" + laudoId)) {
            ArrayList<DiastolicaMeasures> diastMeasures = Hawk.get("diastMeasures" + laudoId);
            if (diastMeasures != null) {
                obsBuilded.append("\n");
                for (DiastolicaMeasures item : diastMeasures) {
                    if (!item.getSentense().equals("") && !item.getValue().equals("")) {
                        obsBuilded.append(item.getSentense())
                                .append(" ")
                                .append(item.getValue())
                                .append(" ")
                                .append(item.getMeasure());
                        obsBuilded.append("\n");
                    }
                }
            }
        }
        // Writes the combined text, including whatever super.setObservacoes put into obsBuilded,
        // into the comments view.
        tvComentarios.setText(obsBuilded);
    }

    /**
     * Binds only the views this subclass adds. The rest are expected to be bound by the superclass
     * before onCreate reaches setLayout.
     */
    private void setLayout() {
        tvSuperficieCorporea = findViewById(R.id.laudo_gerado_tv_superficie_corporea_value);

        tvSepto = findViewById(R.id.laudo_gerado_tv_ventriculo_esquerdo_septo);
        tvParede = findViewById(R.id.laudo_gerado_tv_ventriculo_esquerdo_parede);

        tvRelacaoSeptoParede = findViewById(R.id.laudo_gerado_tv_relacao_septo_parede_value);

        tvEspessuraRelativa = findViewById(R.id.laudo_gerado_tv_relacao_espessura_relativa_value);
        tvDiametroSistolico = findViewById(R.id.laudo_gerado_tv_diametro_sistolico_value);

        tvFeTitle = findViewById(R.id.laudo_gerado_tv_fe_title);

        tvAorta = findViewById(R.id.laudo_gerado_tv_aorta_value);
    }
}
