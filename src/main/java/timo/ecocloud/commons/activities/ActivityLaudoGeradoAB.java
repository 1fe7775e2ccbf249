/*
 * Builds the text of a generated AB report screen from database rows, stored defaults and shared
 * static lists. On creation it sets the patient's gender on a MedidasManager and loads its
 * measurement list. It then fills the four valve fields, the right atrium, the pericardium and the
 * printed summary. While the valve text is built, rows with the PSAP or PDAP attribute id are
 * moved into listExceptionToObs. While function rows are built, rows with the three
 * right-ventricle function ids are moved into valuesContratilidadeVDDiminuida.
 * setDiametroDiastolico, setAtrioEsquerdo, setObservacoes and setCalculosVD are not called in this
 * class, so observations only see diverted valve rows when called after onCreate.
 */
package timo.ecocloud.commons.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONException;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.activities.LaudarABActivity;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.laudoAB.dbs.DBHelperABPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABReferencia;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperMedidas;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public abstract class ActivityLaudoGeradoAB extends ActivityLaudoGerado {
    /**
     * Values of situacao_funcao_id that checkIfSentenceIsExceptionToVentriculoDireito diverts out
     * of the function text.
     */
    private static final String FUNCAO_TAPSE = "60";
    private static final String FUNCAO_FAC = "61";
    private static final String FUNCAO_SVD = "59";
    /**
     * MEDIDA_ID values looked up through getMedida; they are compared as strings against each
     * row's MEDIDA_ID.
     */
    private static final int MEDIDA_ID_DIAMETRO_DIASTOLICO = 5;
    private static final int MEDIDA_ID_ATRIO_ESQUERDO_VOL = 4;
    private static final int MEDIDA_ID_ATRIO_ESQUERDO = 3;
    /**
     * Compared with situacao_atributo_id in valve rows and with observation ids in setObservacoes;
     * both are strings here and parsed to int where compared with ids.
     */
    public static final String VALVA_PSAP_ID  = "42";
    public final static String VALVA_PDAP_ID = "81";
    protected static final String MEDIDA_ID_VENTRICULO_DIREITO_MEDIO = "10";
    protected static final String MEDIDA_ID_VENTRICULO_DIREITO_BASAL = "9";

    @BindView(R.id.laudo_gerado_tv_comentarios_observacao_title) protected TextView tvObservacao;
    @BindView(R.id.laudo_gerado_tv_contratilidade_value) protected TextView tvContratilidadeSegmentar;
    @BindView(R.id.laudo_gerado_tv_pericardio_value) protected TextView tvPericardio;
    @BindView(R.id.laudo_gerado_tv_pulmonar_value) protected TextView tvValvaPulmonar;
    @BindView(R.id.laudo_gerado_tv_aortica_value) protected TextView tvValvaAortica;
    @BindView(R.id.laudo_gerado_tv_tricuspide_value) protected TextView tvValvaTricuspide;
    @BindView(R.id.laudo_gerado_tv_mitral_value) protected TextView tvValvaMitral;
    @BindView(R.id.laudo_gerado_tv_atrio_direito_value) protected TextView tvAtrioDireito;
    @BindView(R.id.laudo_gerado_tv_ventriculo_direito_value) protected TextView tvVentriculoDireito;
    @BindView(R.id.laudo_gerado_tv_atrio_esquerdo_value) protected TextView tvAtrioEsquerdo;
    @BindView(R.id.laudo_gerado_tv_fe_value) protected TextView tvFe;
    @BindView(R.id.laudo_gerado_tv_indice_massa_value) protected TextView tvIndiceMassa;
    @BindView(R.id.laudo_gerado_tv_diametro_diastolico_value) protected TextView tvDiametroDiastolico;
    /**
     * Accumulates the observation text that setObservacoes builds; each entry after the first is
     * preceded by a newline.
     */
    protected StringBuilder obsBuilded;
    /**
     * Filled as a side effect of createValuesForValva with PSAP/PDAP valve rows, which are left
     * out of the valve text and read later by setObservacoes.
     */
    protected ArrayList<HashMap<String, String>> listExceptionToObs;
    /**
     * Filled by setFuncoes when computedVD is false with the rows carrying FAC, SVD or TAPSE
     * function ids, which are left out of the built text.
     */
    protected ArrayList<HashMap<String, String>> valuesContratilidadeVDDiminuida;
    protected ListaMedidasActivity.Medidas[] medidas = ListaMedidasActivity.Medidas.values();
    protected float relacaoSeptoParede;

    protected MedidasManager medidasManager;
    /**
     * Loaded once in onCreate from medidasManager and searched linearly by getMedida.
     */
    private ArrayList<HashMap<String, String>> medidasList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gender is chosen from dadosPaciente.paciente.sexo. Only the exact string "Masculino"
        // gives MASC; any other value gives FEM. If the JSON lookup fails, the stack trace is
        // printed and no gender is set.
        this.medidasManager = new MedidasManager(this);

        try {
            String sex = (String) this.dadosPaciente.getJSONObject("paciente").get("sexo");

            if(sex.equals("Masculino")) {
                this.medidasManager.setGender(MedidasManager.Gender.MASC);
            } else {
                this.medidasManager.setGender(MedidasManager.Gender.FEM);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is read only after the gender has been set on the manager.
        this.medidasList = this.medidasManager.getMedidas();
        // These collections must exist before the valve calls below, because
        // checkIfSentenceIsExceptionToObs adds to listExceptionToObs while each valve's text is
        // built.
        this.listExceptionToObs = new ArrayList<>();
        this.valuesContratilidadeVDDiminuida = new ArrayList<>();
        this.obsBuilded = new StringBuilder();
        // The first argument is the valvula_id queried. The second argument picks the stored
        // history key and the default text used when nothing is selected.
        this.tvValvaMitral.setText(this.createValuesForValva("1", "MITRAL"));
        this.tvValvaTricuspide.setText(this.createValuesForValva("2", "TRICÚSPIDE"));
        this.tvValvaAortica.setText(this.createValuesForValva("3", "AÓRTICA"));
        this.tvValvaPulmonar.setText(this.createValuesForValva("4", "PULMONAR"));
        this.setAtrioDireito();
        this.setPericardio();
        this.setImpresso();
    }

    @Override
    protected HashMap getValorReferencia(int medida_referencia_id){
        DBHelperABReferencia bdABReferencia = new DBHelperABReferencia(this);

        ArrayList<HashMap<String, String>> listValoresReferencia = bdABReferencia
                .where("referencia_id", "=", String.valueOf(medida_referencia_id), null)
                .execute();

        if(listValoresReferencia.size() > 0)
            return listValoresReferencia.get(0);

        else
            return new HashMap<>();
    }

    /**
     * The text changes only when the diastolic-diameter row exists; otherwise the view keeps its
     * current visibility and text. When separated is true, the stored value is prefixed with one
     * decimal, e.g. 52.34 becomes "52.3 mm - " before the phrase. String.format uses the default
     * locale, so the separator may be a comma.
     */
    protected void setDiametroDiastolico(boolean separated) {
        float diametroDiastolico = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);

        HashMap dstText = this.getMedida(MEDIDA_ID_DIAMETRO_DIASTOLICO);

        String dd = String.format("%.1f", diametroDiastolico);

        if (dstText.size() > 0) {
            this.tvDiametroDiastolico.setVisibility(View.VISIBLE);

            if (separated) {
                this.tvDiametroDiastolico.setText(dd + " mm - " + dstText.get("MEDIDA_FRASE_LAUDO"));
            } else {
                this.tvDiametroDiastolico.setText("" + dstText.get("MEDIDA_FRASE_LAUDO"));
            }
        }
    }

    /**
     * The diameter and the indexed volume are formatted with no decimals, e.g. 38.6 gives "39". If
     * both phrases exist, two lines are written. If only the diameter phrase exists, one line is
     * written. If the diameter phrase is missing, the view is left unchanged even when a volume
     * phrase exists.
     */
    protected void setAtrioEsquerdo(boolean separated) {

        float atrioEsquerdo = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_ESQUERDO);
        HashMap atrioMedida = this.getMedida(MEDIDA_ID_ATRIO_ESQUERDO);
        float atrioVolume = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.ATRIO_VOLUME);
        String ae = String.format("%.0f", atrioEsquerdo);
        String volume = String.format("%.0f", atrioVolume);
        HashMap volumeMedida = this.getMedida(MEDIDA_ID_ATRIO_ESQUERDO_VOL);
        String aText = (String) atrioMedida.get("MEDIDA_FRASE_LAUDO");
        String aVolText = (String) volumeMedida.get("MEDIDA_FRASE_LAUDO");

        if ((aText != null) && (aVolText != null)) {
            if (separated) {
                this.tvAtrioEsquerdo.setText(ae + " mm - " + atrioMedida.get("MEDIDA_FRASE_LAUDO") + "\n" + volume + " ml/m² - " + volumeMedida.get("MEDIDA_FRASE_LAUDO"));
            } else {
                this.tvAtrioEsquerdo.setText(atrioMedida.get("MEDIDA_FRASE_LAUDO") + "\n" + volumeMedida.get("MEDIDA_FRASE_LAUDO"));
            }

        } else if (aText != null) {
            if (separated) {
                this.tvAtrioEsquerdo.setText(ae + " mm - " + atrioMedida.get("MEDIDA_FRASE_LAUDO"));
            } else {
                this.tvAtrioEsquerdo.setText(atrioMedida.get("MEDIDA_FRASE_LAUDO").toString());
            }
        }
    }

    /**
     * Returns the measurement row whose MEDIDA_ID equals idMedida in decimal form, or an empty map
     * when no row matches.
     */
    public HashMap getMedida(int idMedida) {
        for (HashMap<String, String> hashMap: medidasList) {
            if (hashMap.get("MEDIDA_ID").equals(String.valueOf(idMedida))) {
                return hashMap;
            }
        }

        return new HashMap<>();
    }

    /**
     * Joins the selected rows of one valve, one per line. PSAP/PDAP rows are diverted to
     * listExceptionToObs and empty phrases are skipped. A value other than "0" is appended with
     * its unit, e.g. phrase P with value 30 and unit U gives "P 30 U". Sentences stored under name
     * + "_TEMP_HISTORY_SENTENCES" are then appended. Only if all of this yields nothing is the
     * valve's stored default text used.
     */
    private String createValuesForValva(String valvulaID, String name) {
        DBHelperABValvas helperValvas = new DBHelperABValvas(this);

        ArrayList<HashMap<String, String>> valvasList = helperValvas
                .where("valvula_id","=",valvulaID, "AND")
                .where("selected", "=", 1)
                .execute();

        StringBuilder auxSb = new StringBuilder();

        for (HashMap<String, String> hashMap: valvasList) {
            if (hashMap != null) {
                if (!this.checkIfSentenceIsExceptionToObs(hashMap)) {
                    if (hashMap.get("frase_laudo").length() > 0) {
                        String sentence = hashMap.get("frase_laudo");

                        if (!hashMap.get("valor_valva").equals("0")) {
                            sentence += " " + hashMap.get("valor_valva") + " " + hashMap.get("unidade_medida_valva");
                        }

                        if (auxSb.length() > 0) {
                            auxSb.append('\n').append(sentence);
                        } else {
                            auxSb.append(sentence);
                        }
                    }

                }
            }
        }

        String KEY = name + "_TEMP_HISTORY_SENTENCES";
        // The stored history is expected to be a HashSet, so the order of these sentences follows
        // the set's iteration order.
        HashSet temp = (HashSet) this.defaults.read(KEY);

        if (temp != null) {
            for (Object tempSentence: temp) {
                if (auxSb.length() > 0) {
                    auxSb.append('\n').append(tempSentence);
                } else {
                    auxSb.append((String)tempSentence);
                }
            }
        }

        if (auxSb.length() == 0) {
            // For a name outside the four cases the switch adds nothing and an empty string is
            // returned.
            UserDefaults defaults = new UserDefaults(this);

            switch (name) {
                case "MITRAL":
                    auxSb.append(defaults.read("LAUDO_AB_VALVA_NORMAL_MITRAL").toString());
                    break;
                case "TRICÚSPIDE":
                    auxSb.append(defaults.read("LAUDO_AB_VALVA_NORMAL_TRICUSPIDE").toString());
                    break;
                case "AÓRTICA":
                    auxSb.append(defaults.read("LAUDO_AB_VALVA_NORMAL_AORTICA").toString());
                    break;
                case "PULMONAR":
                    auxSb.append(defaults.read("LAUDO_AB_VALVA_NORMAL_PULMONAR").toString());
                    break;
            }
        }

        return auxSb.toString();
    }

    private void setAtrioDireito() {
        // The dilated flag is parsed from the stored value's string form and is false when the key
        // is absent. It selects the row of measurement 18 with faixa id 83 when true, or 82 when
        // false. If several rows match, the last one wins.
        boolean dilatado = defaults.hasKey("MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO") ? Boolean.valueOf(defaults.read("MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO").toString()): false;
        DBHelperMedidas db = new DBHelperMedidas(this);
        ArrayList<HashMap<String, String>> result = db.getMedidaWithId("18");
        HashMap<String, String> resultAux = new HashMap<>();

        if (dilatado) {
            for (HashMap<String, String> hashMap: result) {
                if (hashMap.get("MEDIDA_FAIXA_ID").equals("83")) {
                    resultAux = hashMap;
                }
            }
        } else {
            for (HashMap<String, String> hashMap: result) {
                if (hashMap.get("MEDIDA_FAIXA_ID").equals("82")) {
                    resultAux = hashMap;
                }
            }
        }

        // Expects a row with the chosen faixa id among the results.
        this.tvAtrioDireito.setText(resultAux.get("MEDIDA_FRASE_LAUDO").toString());
    }

    /**
     * Writes every selected pericardium phrase, one per line. An empty result sets empty text, and
     * a null result leaves the view unchanged.
     */
    private void setPericardio() {
        DBHelperABPericardio db = new DBHelperABPericardio(this);
        ArrayList<HashMap<String, String>> result = db.where("selected", "=", 1).execute();

        if (result != null) {
            String aux = "";

            for (int i = 0; i < result.size(); i++) {
                String sentence = result.get(i).get("frase_laudo").toString();

                if (aux.length() == 0) {
                    aux = sentence;
                } else {
                    aux += "\n" + sentence;
                }
            }

            this.tvPericardio.setText(aux);
        }
    }

    /**
     * First adds each shown entry from the shared observation list. For the PSAP/PDAP ids, a
     * non-empty number becomes "value number unit.". Then adds the diverted valve rows, with value
     * and unit when the value is not "0".
     */
    protected void setObservacoes() {
        LinkedList<HashMap<String, AdapterObservacao.Observacoes>> data = TabsPagerLaudarABAdapter.observacoes;

        for (int i = 0; i < data.size(); i++) {
            HashMap<String, AdapterObservacao.Observacoes> hashMap = data.get(i);

            for (String key : hashMap.keySet()) {
                AdapterObservacao.Observacoes observacoes = hashMap.get(key);
                String textToSet;

                if ((observacoes.id == Integer.valueOf(VALVA_PSAP_ID)) || (observacoes.id == Integer.valueOf(VALVA_PDAP_ID))) {
                    if (observacoes.number.length() > 0) {
                        textToSet = observacoes.value + " " + observacoes.number + " " + observacoes.unit + ".";
                    } else {
                        textToSet = observacoes.value;
                    }
                } else {
                    textToSet = observacoes.value;
                }

                if (observacoes.isShow) {
                    if (this.obsBuilded.length() == 0) {
                        this.obsBuilded.append(textToSet);
                    } else {
                        this.obsBuilded.append('\n').append(textToSet);
                    }
                }
            }
        }

        for (HashMap<String, String> h : this.listExceptionToObs) {
            String aux = h.get("frase_laudo");

            if (!h.get("valor_valva").equals("0"))  {
                aux += " " + h.get("valor_valva") + " " + h.get("unidade_medida_valva");
            }

            // Rows with the PSAP id are skipped here, so of the diverted rows only PDAP ones reach
            // the observations.
            if (!h.get("situacao_atributo_id").equals(VALVA_PSAP_ID)) {
                if (this.obsBuilded.length() > 0) {
                    this.obsBuilded.append('\n').append(aux);
                } else {
                    this.obsBuilded.append(aux);
                }
            }
        }
    }

    /**
     * If LAUDO_ID_VALUE is stored, it replaces the id text when non-empty. With no collected
     * phrases, the method stops there and the stored text stays. Collected phrases are appended
     * after the current text, each followed by a newline, e.g. "ABC" with phrases x and y gives
     * "ABC\nx\ny\n". The default normal-exam sentence is used only when the key is absent and
     * there are no phrases.
     */
    protected void setImpresso() {
        if (defaults.hasKey("LAUDO_ID_VALUE")) {
            String laudo_id_value = (String) defaults.read(
                    "LAUDO_ID_VALUE");
            if (laudo_id_value.length() > 0) {
                tvId.setText(laudo_id_value);
            }
            if (LaudarABActivity.frases.size() == 0) {
                return;
            }
        }

        if (LaudarABActivity.frases.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(tvId.getText());
            // A newline is added only when the existing text does not already end with one, so
            // phrases never run onto the same line as the id.
            if (stringBuilder.length() > 0 &&
                    stringBuilder.charAt(stringBuilder.length() - 1) != '\n') {
                stringBuilder.append('\n');
            }

            for (String t : LaudarABActivity.frases) {
                stringBuilder.append(t);
                stringBuilder.append('\n');
            }

            tvId.setText(stringBuilder);
        } else {
            tvId.setText("Exame ecocardiográfico dentro dos limites da normalidade.");
        }
    }

    /**
     * The LAUDO_FUNCAO_CALCULO flag picks situacao_funcao_id 58, or 57 by default. Rows are
     * queried only when LaudoVersionTAG is 2; for any other version the returned builder is empty.
     */
    protected StringBuilder setCalculosVD() {
        StringBuilder builder = new StringBuilder();
        boolean svd = defaults.hasKey("LAUDO_FUNCAO_CALCULO") ? (boolean) defaults.read("LAUDO_FUNCAO_CALCULO"): false;
        int doencaId = 57;

        if (svd) {
            doencaId = 58;
        }

        DBHelperABFuncoes helperFuncoes = new DBHelperABFuncoes(this);
        int laudoVersion = (int) new UserDefaults(this).read("LaudoVersionTAG");

        if (laudoVersion == 2) {
            ArrayList<HashMap<String, String>> funcoes = helperFuncoes
                    .where("situacao_funcao_id", "=", doencaId)
                    .execute();

            this.setFuncoes(funcoes, builder, false);
        }

        return builder;
    }

    /**
     * Appends each row's phrase to builder on its own line, adding value and unit when value is
     * non-empty. When computedVD is false, rows with the FAC, SVD or TAPSE ids are diverted to
     * valuesContratilidadeVDDiminuida instead of being written.
     */
    protected void setFuncoes(ArrayList<HashMap<String, String>> funcoes, StringBuilder builder, boolean computedVD) {
        for (HashMap<String, String> hashMap: funcoes) {
            if (computedVD || !this.checkIfSentenceIsExceptionToVentriculoDireito(hashMap)) {
                String aux = hashMap.get("frase_laudo");

                if (!hashMap.get("value").equals("")) {
                    aux += " " + hashMap.get("value") + " " + hashMap.get("unit");
                }

                if (builder.length() > 0) {
                    builder.append('\n').append(aux);
                } else {
                    builder.append(aux);
                }
            }
        }
    }

    /**
     * Returns true and records the row when its attribute id is PSAP or PDAP. The caller then
     * leaves the row out of the valve text.
     */
    private boolean checkIfSentenceIsExceptionToObs(HashMap<String, String> hashMap) {
        String key = hashMap.get("situacao_atributo_id");
        boolean isIn = true;

        if (key.equals(VALVA_PSAP_ID) || (key.equals(VALVA_PDAP_ID))) {
            this.listExceptionToObs.add(hashMap);
        } else {
            isIn = false;
        }

        return isIn;
    }

    /**
     * Returns true and records the row when its function id is FAC, SVD or TAPSE; otherwise
     * returns false and records nothing.
     */
    private boolean checkIfSentenceIsExceptionToVentriculoDireito(HashMap<String, String> hashMap) {
        String key = hashMap.get("situacao_funcao_id");
        boolean isIn = true;

        if ((!key.equals(FUNCAO_FAC)) && (!key.equals(FUNCAO_SVD)) && (!key.equals(FUNCAO_TAPSE))) {
            isIn = false;
        } else {
            this.valuesContratilidadeVDDiminuida.add(hashMap);
        }

        return isIn;
    }

    /**
     * Not called in this class; left for subclasses to fill the ejection-fraction and
     * segmental-contractility views.
     */
    protected abstract void setFE();
    protected abstract void setContratilidadeSegmentar(String state);
}
