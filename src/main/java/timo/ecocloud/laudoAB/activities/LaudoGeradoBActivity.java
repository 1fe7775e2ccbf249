/*
 * Builds the on-screen report from stored measurements and patient data, then packages it for
 * sending. onCreate parses the dadosPaciente extra, fills the table and then fills each section in
 * turn. The section methods read numbers from defaults, look up phrases through DBHelperMedidas,
 * DBHelperABFuncoes or medidasManager, and usually show a TextView only when its text is
 * non-empty. sendLaudo later reads the text back out of those views, splits it into lines per
 * section and hands it as JSON to SendLaudoABActivity, so the views must be filled first.
 */
package timo.ecocloud.laudoAB.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.orhanobut.hawk.Hawk;

import java.math.BigDecimal;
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

public class LaudoGeradoBActivity extends ActivityLaudoGeradoAB {
    @BindView(R.id.laudo_gerado_tv_funcao_diastolica)
    protected TextView funcaoDiastolica;

    @BindView(R.id.laudo_gerado_tv_funcoes)
    protected TextView funcoesVentriculoEsquerdo;

    /**
     * Holds the diastolic text last built by setFuncaoDiastolica; stays null when Hawk has no
     * diastolic measures for laudoId.
     */
    private StringBuilder diastolicSentense;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // Criando o objeto JSON a partir da string
        try {
            // If the extra is not valid JSON, the exception is only printed and setTable is
            // skipped; the steps below still run.
            dadosPaciente = new JSONObject(bundle.getString("dadosPaciente"));
            setTable();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Verifica o aumento do IMVE
        HashMap<String, String> dadosIndiceImve = Utils.getHashMapIndiceMassa(this, defaults, medidas, dadosPaciente, medidasManager);
        String fraseIndiceImve = dadosIndiceImve.get("MEDIDA_FRASE_LAUDO");
        // The phrase is shown only when the map has entries and the phrase is non-empty; otherwise
        // tvIndiceMassa is left untouched.
        if (dadosIndiceImve.size() > 0) {
            if (fraseIndiceImve.length() > 0) {
                tvIndiceMassa.setVisibility(View.VISIBLE);
                tvIndiceMassa.setText(fraseIndiceImve);
            }
        }

        // Each call below fills one report section; views left empty here are read as empty
        // strings when sendLaudo runs.
        setFE();
        setFuncaoDiastolica();
        setFuncoesToVentriculoEsquerdo();
        setAtrioEsquerdo(false);
        setDiametroDiastolico(false);
        setVentriculoDireito();
        setContratilidadeSegmentar("VII");
        setObservacoes();

    }

    @Override
    protected int getLayoutBody() {
        return R.layout.ly_body_laudo_gerado_b;
    }

    @Override
    public void clearKeepersTable() {
        LaudarABActivity.clearKeepersTable(this);
    }

    @Override
    protected void setContratilidadeSegmentar(String mensagem) {
        // The phrase comes from defaultsMain, not defaults, and is shown only when the flag key
        // exists and reads true; otherwise the view is left as it was.
        if (defaults.hasKey("LAUDO_AB_CONTRATILIDADE_SEGMENTAR")) {
            if ((Boolean) defaults.read("LAUDO_AB_CONTRATILIDADE_SEGMENTAR")) {
                tvContratilidadeSegmentar.setVisibility(View.VISIBLE);
                tvContratilidadeSegmentar.setText(defaultsMain.read("LAUDO_AB_FRASE_NORMAL").toString());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a connection every item, send and home included, is passed to the superclass
        // instead of being handled here.
        if (!Utils.checkIfConnected(this))
            return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_send_laudo:
                sendLaudo();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setFuncoesToVentriculoEsquerdo() {
        StringBuilder sentensaFuncoesVE = new StringBuilder();

        // Only rows whose selected column equals 1 go to setFuncoes with the builder; the view is
        // shown only if the builder ends up non-empty.
        ArrayList<HashMap<String, String>> result =(new DBHelperABFuncoes(this))
                .where("selected", "=", 1)
                .execute();

        setFuncoes(result, sentensaFuncoesVE, false);
        if (sentensaFuncoesVE.length() > 0) {
            funcoesVentriculoEsquerdo.setVisibility(View.VISIBLE);
            funcoesVentriculoEsquerdo.setText(sentensaFuncoesVE.toString());
        }
    }

    @Override
    protected void setFE() {
        // Faixas da medida de FE
        ArrayList<HashMap<String, String>> result = (new DBHelperMedidas(this)).getMedidaWithId("15");
        // medidasManager is given the rows for measure 15 before getRangeMedida(15, valueFE) is
        // asked for a phrase.
        medidasManager.setMedidasList(result);

        float valueSubjetiva = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        float valueSimpson = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        float valueTeichholz = Utils.getValueFromPref(defaults, "MEDIDAS_KEYValueUserMedidasFeTAG");

        float valueFE;

        // Subjetiva e Simpson são percentuais; Teichholz já é fração
        if (valueSubjetiva != -1) {
            valueFE = valueSubjetiva / 100;
        } else if (valueSimpson != -1) {
            valueFE = valueSimpson / 100;
        } else {
            valueFE = valueTeichholz;
        }

        HashMap<String, String> feSentense = medidasManager.getRangeMedida(15, valueFE);

        // An empty map means no range matched, and tvFe is left as it was.
        if (feSentense.size() > 0) {
            tvFe.setVisibility(View.VISIBLE);
            tvFe.setText(feSentense.get("MEDIDA_FRASE_LAUDO"));
        }
    }

    private void setFuncaoDiastolica() {
        Object funcaoDiastolica = defaults.read("LAUDO_AB_FUNCAO_DIASTOLICA");

        // Nothing is shown unless Hawk holds a list under diastMeasures plus laudoId, even when
        // LAUDO_AB_FUNCAO_DIASTOLICA is set.
        if (Hawk.contains("diastMeasures" + laudoId)) {
            ArrayList<DiastolicaMeasures> diastMeasures = Hawk.get("diastMeasures" + laudoId);
            diastolicSentense = new StringBuilder();

            for (DiastolicaMeasures measure : diastMeasures) {
                // Measures with an empty sentence or value are skipped; each other one becomes a
                // line, e.g. sentence S, value 1.2 and unit cm give "S 1.2 cm" followed by a
                // newline.
                if (measure.getSentense().equals("") || measure.getValue().equals("")) {
                    continue;
                }

                diastolicSentense.append(measure.getSentense()).append(" ").append(measure.getValue()).append(" ").append(measure.getMeasure());
                diastolicSentense.append("\n");
            }

            // The stored free text goes after the measure lines; without it the text ends in a
            // newline, which the split in sendLaudo drops.
            if (funcaoDiastolica != null) {
                diastolicSentense.append(funcaoDiastolica);
            }

            if (diastolicSentense.length() > 0) {
                this.funcaoDiastolica.setVisibility(View.VISIBLE);
                this.funcaoDiastolica.setText(diastolicSentense);
            }
        }
    }

    private void setVentriculoDireito() {
        StringBuilder sentenseVentrDireito = new StringBuilder();

        float ventriculoBasal = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_BASAL);
        float ventriculoMedio = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_MEDIO);

        // If either right-ventricle diameter is positive, the phrases for measures 9 and 10 are
        // used, joined by a newline when both exist; otherwise a fixed phrase from measure 17 is
        // picked by the dilated flag.
        if (ventriculoBasal > 0 || ventriculoMedio > 0) {
            HashMap<String, String> diastolicBasalSentense = getMedida(9);
            HashMap<String, String> diastolicMedioSentense = getMedida(10);

            StringBuilder sentense = new StringBuilder();
            if (diastolicBasalSentense.size() > 0)
                sentense.append(diastolicBasalSentense.get("MEDIDA_FRASE_LAUDO"));
            if (diastolicMedioSentense.size() > 0) {
                if (sentense.length() > 0)
                    sentense.append('\n');
                sentense.append(diastolicMedioSentense.get("MEDIDA_FRASE_LAUDO"));
            }

            sentenseVentrDireito.append(sentense);

        } else {
            boolean ventriDireitoDilatado = false;
            // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
            // key or any other value keeps the flag false.
            if (defaults.hasKey("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO"))
                ventriDireitoDilatado = Boolean.valueOf(defaults.read("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO").toString());

            ArrayList<HashMap<String, String>> dimensoesVentriculoEmInc = (new DBHelperMedidas(this)).getMedidaWithId("17");
            // Row 1 of measure 17 is used when dilated and row 0 otherwise, so that id needs at
            // least two rows.
            HashMap<String, String> dimensoesHash = ventriDireitoDilatado ? dimensoesVentriculoEmInc.get(1) : dimensoesVentriculoEmInc.get(0);

            sentenseVentrDireito.append(dimensoesHash.get("MEDIDA_FRASE_LAUDO"));
        }

        // Calculated text goes on its own line after the diameter phrase; setFuncoes then adds the
        // entries of valuesContratilidadeVDDiminuida, with true as its last argument.
        CharSequence sentenseVDCalculado = setCalculosVD();

        if (sentenseVDCalculado.length() > 0) sentenseVentrDireito.append('\n');
        sentenseVentrDireito.append(sentenseVDCalculado);

        setFuncoes(valuesContratilidadeVDDiminuida, sentenseVentrDireito, true);


        // Unlike the other sections, the text is set without touching visibility, even when it is
        // empty.
        tvVentriculoDireito.setText(sentenseVentrDireito);
    }

    /**
     * Returns (2 × parede / diametro diastolico) / 10, or 0 when either is not positive; e.g.
     * parede 9 and diameter 50 give 18 / 50 = 0.36, returned as 0.036, which sendLaudo multiplies
     * by 10 again.
     */
    private float getEspessuraRelativa() {
        float diamPar = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        float diamDiast = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float espessuraRelativa = 0.0f;

        if (diamPar > 0 && diamDiast > 0) {
            espessuraRelativa = (diamPar * 2) / diamDiast;
        }

        return espessuraRelativa / 10;
    }

    @Override
    protected void setObservacoes() {
        super.setObservacoes();

        // obsBuilded is filled by the superclass call above.
        tvComentarios.setText(obsBuilded);

        // With no observations, the ll_laudo_b_obs container and tvComentarios are both detached
        // from their parents; the field still refers to tvComentarios, so sendLaudo reads its
        // empty text later.
        if (tvComentarios.getText().length() == 0) {
            LinearLayout obsContainerParent = (LinearLayout) findViewById(R.id.ll_laudo_b_obs);
            ((ViewGroup) obsContainerParent.getParent()).removeView(obsContainerParent);

            ViewGroup obsParent = (ViewGroup)tvComentarios.getParent();

            obsParent.removeView(tvComentarios);
        }
    }

    /**
     * Reads every section back from the views, so it must run after onCreate has filled them;
     * numbers come from stored preferences and patient data from dadosPaciente.
     */
    void sendLaudo() {
        Intent intent = new Intent(this, SendLaudoABActivity.class);
        // This local defaults shadows the field: only the token read uses it, while every
        // measurement below comes from this.defaults.
        UserDefaults defaults = new UserDefaults(this);

        float raizAorta = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.RAIZ_AORTICA);
        float atrioEsq = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_ESQUERDO);
        float diamDiastolico = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float diamSistolico = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);

        float septo = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
        float parede = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        float volumeAtr = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_VOLUME);
        float ventrBasal = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_BASAL);
        float ventrMedio = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.VENTRICULO_MEDIO);

        // Diâmetros arredondados para duas casas decimais
        BigDecimal bigDecimal = BigDecimal.valueOf(diamDiastolico);
        // HALF_UP on the float's decimal form, e.g. 4.125 becomes 4.13; only the two sent
        // diameters are rounded, and massaVE below uses the unrounded diamDiastolico.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        float diamDiastolicoArredondado = bigDecimal.floatValue();

        bigDecimal = BigDecimal.valueOf(diamSistolico);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        float diamSistolicoArredondado = bigDecimal.floatValue();

        // With parede 9, septo 9 and diamDiastolico 50: 68³ − 50³ = 189432, × 0.832 ≈ 157607.4, +
        // 600 ≈ 158207.4, and the next line divides by 1000, giving about 158.2.
        float massaVE = (float) ((float) (Math.pow((parede + septo + diamDiastolico), 3) - Math.pow(diamDiastolico, 3)) * 0.8320000000000001 + 600); // 0.6 g, before the mm³ to cm³ division
        massaVE = massaVE / 1000;

        float altura = 0;
        float peso = 0;

        // peso is parsed before altura, so a failure on altura keeps the parsed peso while altura
        // stays 0; altura is multiplied by 100 before getSuperficieCorporea, e.g. 1.70 becomes
        // 170.
        try {
            peso = Float.valueOf(dadosPaciente.getJSONObject("paciente").getString("peso"));
            altura = Float.valueOf(dadosPaciente.getJSONObject("paciente").getString("altura"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        float superficieCorporea = Utils.getSuperficieCorporea(peso, altura * 100);
        float indiceMVE = massaVE / superficieCorporea;

        // String.format uses the device's default locale, so the decimal separator may be a comma.
        String indiceMVEStr = String.format("%.2f", indiceMVE);

        ArrayList<Float> medidas = new ArrayList<>();
        ArrayList<Integer> idMedidas = new ArrayList<>();

        // Only positive measures are sent, each paired with the id at the same index of idMedidas;
        // volumeAtr is added after parede, so the ids are not in ascending order.
        if (raizAorta > 0) {
            medidas.add(raizAorta);
            idMedidas.add(1);
        }
        if (atrioEsq > 0) {
            medidas.add(atrioEsq);
            idMedidas.add(3);
        }
        if (diamDiastolico > 0) {
            medidas.add(diamDiastolicoArredondado);
            idMedidas.add(5);
        }
        if (diamSistolico > 0) {
            medidas.add(diamSistolicoArredondado);
            idMedidas.add(6);
        }

        if (septo > 0) {
            medidas.add(septo);
            idMedidas.add(7);
        }

        if (parede > 0) {
            medidas.add(parede);
            idMedidas.add(8);
        }

        if (volumeAtr > 0) {
            medidas.add(volumeAtr);
            idMedidas.add(4);
        }

        if (ventrBasal > 0) {
            medidas.add(ventrBasal);
            idMedidas.add(9);
        }

        if (ventrMedio > 0) {
            medidas.add(ventrMedio);
            idMedidas.add(10);
        }

        idMedidas.add(9);
        JSONObject linha;
        JSONArray medidasArray = new JSONArray();

        int posicao = 0;
        // posicao keeps each value paired with the id that was added with it.
        for (float medida : medidas) {
            linha = new JSONObject();
            try {
                linha.put("medida", String.valueOf(medida));
                linha.put("medida_id", String.valueOf(idMedidas.get(posicao)));
                medidasArray.put(linha);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            posicao++;
        }

        // Left-ventricle lines go in a fixed order: diastolic diameter, mass index and FE are
        // added even when empty, then each diastolic line, the contractility text only if
        // non-empty, then each function line.
        JSONArray objVentrEsq = new JSONArray();
        objVentrEsq.put(tvDiametroDiastolico.getText().toString());
        objVentrEsq.put(tvIndiceMassa.getText().toString());
        objVentrEsq.put(tvFe.getText().toString());

        // Only a non-empty diastolic text is split, so an empty one adds nothing, unlike the
        // function lines below.
        if (funcaoDiastolica.getText().toString().length() > 0) {
            String[] diastolicSplited = funcaoDiastolica.getText().toString().split("\n");

            for (String diastol : diastolicSplited) {
                objVentrEsq.put(diastol);
            }
        }

        if (tvContratilidadeSegmentar.getText().toString().length() > 0) {
            objVentrEsq.put(tvContratilidadeSegmentar.getText().toString());
        }

        // String.split drops trailing empty strings, but an empty text still yields one element,
        // so an empty section sends an array holding one empty string.
        String[] funcoesVentEsq = funcoesVentriculoEsquerdo.getText().toString().split("\n");
        for (String funcoes : funcoesVentEsq) {
            objVentrEsq.put(funcoes);
        }

        String[] textVAtrioEsq = tvAtrioEsquerdo.getText().toString().split("\n");
        JSONArray objAtrioEsq = new JSONArray();

        for (String sentenca : textVAtrioEsq) {
            objAtrioEsq.put(sentenca);
        }

        String[] textVentrDireito = tvVentriculoDireito.getText().toString().split("\n");
        JSONArray objVentrDireito = new JSONArray();

        for (String sentenca : textVentrDireito) {
            objVentrDireito.put(sentenca);
        }

        String[] textAtrioDireito = tvAtrioDireito.getText().toString().split("\n");
        JSONArray objAtrioDireito = new JSONArray();

        for (String sentenca : textAtrioDireito) {
            objAtrioDireito.put(sentenca);
        }

        String[] textMitral = tvValvaMitral.getText().toString().split("\n");
        JSONArray objMitral = new JSONArray();

        for (String sentenca : textMitral) {
            objMitral.put(sentenca);
        }

        String[] textTricuspide = tvValvaTricuspide.getText().toString().split("\n");
        JSONArray objTricuspide = new JSONArray();

        for (String sentenca : textTricuspide) {
            objTricuspide.put(sentenca);
        }

        String[] textAortica = tvValvaAortica.getText().toString().split("\n");
        JSONArray objAortica = new JSONArray();

        for (String sentenca : textAortica) {
            objAortica.put(sentenca);
        }

        String[] textPulmonar = tvValvaPulmonar.getText().toString().split("\n");
        JSONArray objPulmonar = new JSONArray();

        for (String sentenca : textPulmonar) {
            objPulmonar.put(sentenca);
        }

        String[] textPericardio = tvPericardio.getText().toString().split("\n");
        JSONArray objPericardio = new JSONArray();

        for (String sentenca : textPericardio) {
            objPericardio.put(sentenca);
        }

        // tvComentarios may already be detached by setObservacoes; its text is still read, which
        // gives one empty string.
        String[] textComentarios = tvComentarios.getText().toString().split("\n");
        JSONArray objObservacoes = new JSONArray();

        for (String sentenca : textComentarios) {
            objObservacoes.put(sentenca);
        }

        String[] textImpressoes = tvId.getText().toString().split("\n");
        JSONArray objImpressao = new JSONArray();

        for (String sentenca : textImpressoes) {
            objImpressao.put(sentenca);
        }

        // getEspessuraRelativa divides by 10, so multiplying by 10 here restores the ratio, e.g.
        // 0.036 becomes "0.36".
        String espessuraRelativa = String.format("%.2f", getEspessuraRelativa() * 10);

        // Same source priority as setFE, with a suffix naming the method used; only Subjetiva and
        // Simpson are divided by 100, e.g. Simpson 60 gives "0.60 (Simpson)", and all three at -1
        // give "-1.00 (Teichholz)".
        float feValue = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        String sufixo = " (Subjetiva)";

        if (feValue == -1) {
            feValue = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
            sufixo = " (Simpson)";
        }

        if (feValue == -1) {
            feValue = Utils.getValueFromPref(this.defaults, "MEDIDAS_KEYValueUserMedidasFeTAG");
            sufixo = " (Teichholz)";
        } else {
            feValue = feValue / 100;
        }

        String feValueTexto = String.format("%.2f", feValue) + sufixo;


        JSONObject object = new JSONObject();
        try {

            object.put("token", defaults.read("UserTokenTAG"));
            // consulta_id is put with get, keeping its JSON type, while the intent extra below
            // uses getString and so carries text.
            object.put("consulta_id", dadosPaciente.get("consulta_id"));
            object.put("ventriculoEsquerdo", objVentrEsq);
            object.put("atrioEsquerdo", objAtrioEsq);
            object.put("ventriculoDireito", objVentrDireito);
            object.put("atrioDireito", objAtrioDireito);
            object.put("mitral", objMitral);
            object.put("tricuspide", objTricuspide);
            object.put("aortica", objAortica);
            object.put("pulmonar", objPulmonar);
            object.put("pericardio", objPericardio);
            object.put("observacoes", objObservacoes);
            object.put("impressoesDiagnosticas", objImpressao);
            object.put("FeValue", feValueTexto);
            object.put("espessuraValue", espessuraRelativa);
            object.put("indiceMassaVeValue", indiceMVEStr);
            object.put("medidas", medidasArray);

            JSONArray imgArray = new JSONArray();
            // Null and empty image URLs are left out.
            for (String imgURL : images) {
                if (imgURL != null && imgURL.length() > 0)
                    imgArray.put(imgURL);
            }

            intent.putExtra("imgArray", imgArray.toString());
            intent.putExtra("consulta_id", dadosPaciente.getString("consulta_id"));
            intent.putExtra("object", object.toString());

            intent.putExtra("URL", timo.ecocloud.supports.WSConfig.URL_MONTAR_LAUDO_B);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("dadosPaciente", dadosPaciente.toString());
        startActivityForResult(intent, 1);
    }
}
