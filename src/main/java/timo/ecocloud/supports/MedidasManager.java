package timo.ecocloud.supports;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperMedidas;

/**
 * Matches the report's measures to the ranges (faixas) of the MEDIDAS table for the patient's sex.
 */
public class MedidasManager {

    /** Key of the app's store holding the current patient's "sexo". */
    public static final String GENDER = "GENDER";

    public enum Gender {
        MASC, FEM
    }

    private static final int MEDIDA_ID_INDICE_MASSA = 13;

    /** The MEDIDAS id of each ListaMedidasActivity.Medidas constant, in its order. */
    public static final int[] MEDIDA_IDS = {
            FrasesController.MEDIDA_ID_RAIZ_AORTICA,
            FrasesController.MEDIDA_ID_ATRIO_ESQUERDO,
            FrasesController.MEDIDA_ID_SEPTO,
            FrasesController.MEDIDA_ID_DIASTOLICO,
            FrasesController.MEDIDA_ID_PAREDE,
            FrasesController.MEDIDA_ID_SISTOLICO,
            FrasesController.MEDIDA_ID_AORTA_ASCENDENTE,
            FrasesController.MEDIDA_ID_VD_AE_VOLUME,
            FrasesController.MEDIDA_ID_VD_BASAL,
            FrasesController.MEDIDA_ID_VD_MEDIO
    };

    private final Context context;
    private Gender gender;
    private List<HashMap<String, String>> medidasList;

    public MedidasManager(Context context) {
        this.context = context;
        this.gender = "Masculino".equals(new UserDefaults(context).read(GENDER)) ? Gender.MASC : Gender.FEM;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /** The ranges getRangeMedida looks in (instead of the measure's rows in MEDIDAS). */
    public void setMedidasList(List<HashMap<String, String>> medidasList) {
        this.medidasList = medidasList;
    }

    /**
     * For each measure of the report whose value falls in one of its ranges, that range's MEDIDAS
     * row plus "value" (the report's value).
     */
    @SuppressWarnings("unchecked")
    public <T extends HashMap<String, String>> ArrayList<T> getMedidas() {
        ArrayList<T> list = new ArrayList<>();
        UserDefaults defaults = new UserDefaults(context, ActivityLaudar.UD_LAUDO);
        DBHelperMedidas dbHelperMedidas = new DBHelperMedidas(context);
        ListaMedidasActivity.Medidas[] medidas = ListaMedidasActivity.Medidas.values();

        for (int i = 0; i < medidas.length; i++) {
            float value = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + medidas[i]);
            HashMap<String, String> row = getRange(dbHelperMedidas.getMedidaWithId(String.valueOf(MEDIDA_IDS[i])), MEDIDA_IDS[i], value);
            if (row != null) {
                row.put("value", String.valueOf(value));
                list.add((T) row);
            }
        }
        return list;
    }

    /**
     * The range of the measure that holds the value: its MEDIDAS row, or MEDIDA_FRASE_ID,
     * MEDIDA_FRASE_IMPRESSO and MEDIDA_FRASE_LAUDO all "" when no range holds it.
     */
    @SuppressWarnings("unchecked")
    public <V> HashMap<String, V> getRangeMedida(int medidaId, float value) {
        List<HashMap<String, String>> rows = medidasList != null ? medidasList
                : new DBHelperMedidas(context).getMedidaWithId(String.valueOf(medidaId));
        HashMap<String, String> row = getRange(rows, medidaId, value);
        if (row == null) {
            row = new HashMap<>();
            row.put(DBHelperMedidas.MEDIDA_FRASE_ID, "");
            row.put(DBHelperMedidas.MEDIDA_FRASE_IMPRESSO, "");
            row.put(DBHelperMedidas.MEDIDA_FRASE_LAUDO, "");
        }
        return (HashMap<String, V>) (HashMap) row;
    }

    private HashMap<String, String> getRange(List<HashMap<String, String>> rows, int medidaId, float value) {
        for (HashMap<String, String> row : rows) {
            if (!String.valueOf(medidaId).equals(row.get(DBHelperMedidas.MEDIDA_ID)))
                continue;

            String min = row.get(gender == Gender.MASC ? DBHelperMedidas.MEDIDA_FAIXA_MIN_MASC : DBHelperMedidas.MEDIDA_FAIXA_MIN_FEM);
            String max = row.get(gender == Gender.MASC ? DBHelperMedidas.MEDIDA_FAIXA_MAX_MASC : DBHelperMedidas.MEDIDA_FAIXA_MAX_FEM);
            if (value >= Float.parseFloat(min.replace(",", ".")) && value <= Float.parseFloat(max.replace(",", ".")))
                return new HashMap<>(row);
        }
        return null;
    }

    /**
     * Puts the observation of the left ventricle mass index range (MEDIDAS id 13) for the report's
     * wall, septum and diastolic diameter and the patient's weight and height in place of the one
     * shown before.
     */
    public void setIndiceMassa(Context context, JSONObject dadosPaciente) {
        UserDefaults defaults = new UserDefaults(context, ActivityLaudar.UD_LAUDO);
        float parede = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        float septo = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
        float diastolico = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);

        float indice;
        try {
            JSONObject paciente = dadosPaciente.getJSONObject("paciente");
            indice = Utils.getIndiceMassa(parede, septo, diastolico,
                    Float.parseFloat(paciente.getString("peso")), Float.parseFloat(paciente.getString("altura")));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        HashMap<String, String> range = getRangeMedida(MEDIDA_ID_INDICE_MASSA, indice);
        LinkedList<HashMap<String, AdapterObservacao.Observacoes>> observacoes = TabsPagerLaudarABAdapter.observacoes;

        boolean isShow = true;
        for (HashMap<String, AdapterObservacao.Observacoes> map : observacoes) {
            AdapterObservacao.Observacoes obs = map.values().iterator().next();
            if (obs.id == MEDIDA_ID_INDICE_MASSA) {
                isShow = obs.isShow;
                observacoes.remove(map);
                break;
            }
        }

        String fraseObs = range.get(DBHelperMedidas.MEDIDA_FRASE_OBS);
        if (fraseObs != null && fraseObs.length() > 0) {
            HashMap<String, AdapterObservacao.Observacoes> map = new HashMap<>();
            map.put(fraseObs, new AdapterObservacao.Observacoes(MEDIDA_ID_INDICE_MASSA, fraseObs,
                    range.get(DBHelperMedidas.MEDIDA_FRASE_IMPRESSO), isShow));
            observacoes.add(map);
        }
    }
}
