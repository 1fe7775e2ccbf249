/*
 * Shows a chosen pattern's comment text for editing, next to cardiac figures derived from stored
 * measurements, and saves edits. onCreateView reads the patient JSON from the arguments, restores
 * any text kept for ActivityLaudar.laudoId and attaches a debounced watcher. setPadrao then hands
 * over a pattern, and setValuesAndPadrao switches the editor on or off, refreshes the FE,
 * thickness and index labels and loads the pattern text. The watcher first writes an edit to the
 * pattern row, and writes the laudo's kept row only if that first write succeeds.
 */
package timo.ecocloud.laudoD.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.laudoD.adapters.CustomPadroesAdapter;
import timo.ecocloud.laudoD.dbs.DBHelperDFrases;
import timo.ecocloud.laudoD.dbs.DBHelperDKeepPadraoFrase;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class LaudarEditarFragment extends Fragment
{
    /**
     * Replaced by setPadrao; the watcher reads it on its timer thread to compare and save text.
     */
    private CustomPadroesAdapter.Padrao padrao = new CustomPadroesAdapter.Padrao();
    private UserDefaults defaults;
    /**
     * Stays null if the arguments hold no parseable JSON; setIndiceMassa reads weight and height
     * from its paciente object.
     */
    private JSONObject dadosPaciente;
    private EditText etEditar;
    private TextView tvNenhumPadrao, tvEspessura, tvFE, tvIndice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_laudar_editar, container, false);
        defaults = new UserDefaults(getContext(), "UD_LAUDO_D");
        etEditar = view.findViewById(R.id.laudar_editar_et);
        tvNenhumPadrao = view.findViewById(R.id.laudar_editar_tv_nenhumpadrao);
        tvEspessura = view.findViewById(R.id.laudar_editar_tv_espessura);
        tvIndice = view.findViewById(R.id.laudar_editar_tv_indice);
        TextView tvSexo = view.findViewById(R.id.laudar_editar_tv_sexo);
        tvFE = view.findViewById(R.id.laudar_editar_tv_fe);

        try {
            // The arguments must carry dadosPaciente as a JSON string whose paciente object has
            // sexo; a JSONException is only logged.
            dadosPaciente = new JSONObject(getArguments().getString("dadosPaciente"));
            tvSexo.setText(dadosPaciente.getJSONObject("paciente").get("sexo").toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Restores kept text only when exactly one row matches the current laudo; zero or several
        // rows leave the editor empty.
        List<HashMap<String, String>> kept = new DBHelperDKeepPadraoFrase(getActivity()).where("laudo_id", "=", ActivityLaudar.laudoId).all();
        if(kept.size() == 1){
            HashMap<String, String> hashMap = kept.get(0);
            etEditar.setText(hashMap.get("editada"));
        }

        // Saves the edited text 100 ms after the last change
        etEditar.addTextChangedListener(new TextWatcher()
        {
            private Timer timer;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancels the save still pending from the previous change, so fast typing keeps
                // postponing the write until a pause.
                if (timer != null) timer.cancel();
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        // java.util.Timer runs this on its own thread, not the UI thread. Text
                        // equal to the pattern's comment is not saved, so the text that
                        // setValuesAndPadrao loads into the editor is not stored as an edit.
                        if (!s.toString().equals(padrao.getComentario()))
                        {
                            DBHelperDFrases helperDFrases = new DBHelperDFrases(getActivity());
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("comentario_edited", s.toString());
                            hashMap.put("edited", "1");
                            // Marks the pattern row, keyed by padrao's id, as edited; the kept
                            // copy is written only when this update reports success.
                            boolean updated = helperDFrases.update(hashMap, String.valueOf(padrao.getId()));
                            if(updated)
                            {
                                DBHelperDKeepPadraoFrase keepPadraoFrase = new DBHelperDKeepPadraoFrase(getActivity());
                                // Makes the update below match the row whose laudo_id is the
                                // current laudoId.
                                keepPadraoFrase.setPrimaryKey("laudo_id");
                                HashMap<String, String> stringHashMap = new HashMap<>();
                                stringHashMap.put("editada", s.toString());
                                keepPadraoFrase.update(stringHashMap, ActivityLaudar.laudoId);
                                keepPadraoFrase.where("laudo_id", "=", ActivityLaudar.laudoId).all();
                            }
                        }
                    }
                }, 100);
            }
        });

        return view;
    }

    /**
     * Call after onCreateView and setPadrao, because it uses the views assigned there and the
     * current pattern.
     */
    public void setValuesAndPadrao()
    {
        // An id of zero or below shows the no-pattern notice, except -1: id 0 shows the notice,
        // while id -1 or 7 shows the editor.
        if (padrao.getId() <= 0 && padrao.getId() != -1)
        {
            tvNenhumPadrao.setVisibility(View.VISIBLE);
            etEditar.setVisibility(View.INVISIBLE);
        }
        else
        {
            tvNenhumPadrao.setVisibility(View.INVISIBLE);
            etEditar.setVisibility(View.VISIBLE);
        }
        setFE();
        setEspessuraRelativa();
        setIndiceMassa();
        etEditar.setText(padrao.getComentario());
    }

    /**
     * Passes the PAREDE, SEPTO and DIAMETRO_DIASTOLICO measurements with weight and height to
     * Utils.getIndiceMassa. A missing key or non-numeric value is only logged. %.2f follows the
     * default locale, so the separator may be a comma.
     */
    private void setIndiceMassa()
    {
        float diastole = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float pper = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        float sper = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.SEPTO);
        String peso;
        String altura;
        try {
            peso = dadosPaciente.getJSONObject("paciente").getString("peso");
            altura = dadosPaciente.getJSONObject("paciente").getString("altura");
            // Weight and height come as strings from the patient JSON; a missing key or a value
            // that is no number is only logged and leaves the index text unchanged.
            String format = String.format("%.2f", Utils.getIndiceMassa(pper, sper, diastole, Float.valueOf(peso), Float.valueOf(altura)));
            tvIndice.setText("Índice: " + format + " g/m\u00B2");
        }
        catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Twice PAREDE over DIAMETRO_DIASTOLICO, e.g. 10 and 50 give 2·10/50 = 0.40; if either is not
     * positive it shows 0.00 without dividing.
     */
    private void setEspessuraRelativa()
    {
        float diastole = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float pper = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.PAREDE);
        float relativa = 0f;
        if(pper > 0 && diastole > 0){
            relativa = pper * 2 / diastole;
        }
        String format = String.format("Espessura: %.2f", relativa);
        tvEspessura.setText(format);
    }

    /**
     * Takes the first FE source that is set, in the order subjective, Simpson, Teichholz; a stored
     * value above -1 counts as set. The first two are divided by 100 and printed unformatted, so
     * 65 becomes "FE: 0.65 (Subjetiva)".
     */
    private void setFE()
    {
        float feSubjetiva = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        if (feSubjetiva > -1){
            tvFE.setText("FE: " + (feSubjetiva / 100) + " (Subjetiva)");
            return;
        }
        float feSimpson = Utils.getValueFromPref(defaults, "MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        if (feSimpson > -1){
            tvFE.setText("FE: " + (feSimpson / 100) + " (Simpson)");
            return;
        }
        float diastole = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float sistole = Utils.getValueFromPref(defaults, "MEDIDAS_KEY" + ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO);
        float valueFromPref = Utils.getValueFromPref(defaults, "MEDIDAS_KEYValueUserMedidasFeTAG");
        // Computed by Teichholz when both diameters are positive; otherwise the stored FE value is
        // used, still labelled Teichholz.
        float fe = ((diastole > 0 && sistole > 0)? Utils.getFeTeichholz(diastole, sistole) : valueFromPref);
        String format = String.format("%.2f", fe);
        tvFE.setText("FE: " + format + " (Teichholz)");
    }

    /**
     * Only stores the pattern; nothing on screen changes until setValuesAndPadrao runs.
     */
    public void setPadrao(CustomPadroesAdapter.Padrao padrao)
    {
        this.padrao = padrao;
    }
}
