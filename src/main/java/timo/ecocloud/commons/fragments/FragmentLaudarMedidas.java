/*
 * Builds a form of measurement rows and writes every typed value to the report's UserDefaults. The
 * rows come from the enabled measurements in their saved order, plus two extra rows chosen by
 * LaudoVersionTAG. Each row is a numeric field, except the two DILATADO rows, which use a switch.
 * In the UD_LAUDO_AB report each edit also recomputes FE and rebuilds the shared observation list.
 * Values are restored first from the defaults and then from stored rows for the current laudoId.
 */
package timo.ecocloud.commons.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.commons.dbs.DBHelperKeepMedidas;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.supports.FrasesController;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public abstract class FragmentLaudarMedidas extends Fragment implements CompoundButton.OnCheckedChangeListener{

    /**
     * Row EditTexts in row order, including the hidden ones of switch rows, so a row's index is
     * also its index here.
     */
    protected List<EditText> fields;
    /**
     * Latest diameters typed in this fragment. Both start at 0, and checkFE does nothing until
     * both are nonzero.
     */
    private float valueDiametroDiastolico, valueDiametroSistolico;
    private UserDefaults defaults;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_laudar_medidas, container, false);

        List<String> nameFields = new ArrayList<String>();
        List<String> keyFields = new ArrayList<String>();
        defaults = new UserDefaults(getActivity(), ActivityLaudar.UD_LAUDO);
        UserDefaults defaultsMedidas = new UserDefaults(getActivity());
        ListaMedidasActivity.Medidas medidas[] = ListaMedidasActivity.Medidas.values();
        String[] medidasName = getResources().getStringArray(R.array.lista_medidas);


        JSONArray jsonArray = new JSONArray();

        try { // The LIST Order version.
            boolean hasList = defaultsMedidas.hasKey(ListaMedidasActivity.LISTA_ORDER_MEDIDAS_KEY);
            if(hasList){
                // The saved order is a JSON array of enum indices: with [2, 0, 1], the first row
                // considered is medidas[2].
                jsonArray = new JSONArray((String)defaultsMedidas.read(ListaMedidasActivity.LISTA_ORDER_MEDIDAS_KEY));

            }

            for( int i = 0; i <  medidas.length; i++){

                int index = i;
                if(hasList){
                    // A JSONException, such as a saved order shorter than the enum, ends the loop
                    // in the catch and keeps only the rows added so far.
                    index = jsonArray.getInt(i);
                }


                if(defaultsMedidas.read(ListaMedidasActivity.LISTA_FLAGS_MEDIDAS_KEY+medidas[index]).equals(true))
                {
                    nameFields.add(medidasName[index]);
                    keyFields.add("MEDIDAS_KEY"+medidas[index]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        int laudoVersion = (int)defaultsMedidas.read("LaudoVersionTAG");
        // Versions 1 and 2 add the two DILATADO rows and versions 3 and 4 the two FE rows; any
        // other version adds neither.
        if(laudoVersion == 1 || laudoVersion == 2)
        {
            nameFields.add("\u00c1trio direito dilatado");
            nameFields.add("Ventr\u00edculo direito dilatado");
            keyFields.add("MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO");
            keyFields.add("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO");
        }
        else if(laudoVersion == 3 || laudoVersion == 4)
        {
            nameFields.add("FE (Subjetiva)");
            nameFields.add("FE (Simpson)");
            keyFields.add("MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
            keyFields.add("MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        }

        LinearLayout viewGroup = rootView.findViewById(R.id.laudar_medidas_ll);
        fields = new ArrayList<EditText>();
        List<Switch> switches = new ArrayList<Switch>();

        for(int i = 0; i < nameFields.size(); i++){
            View view = inflater.inflate(R.layout.line_medida, container, false);



            TextView textView = view.findViewById(R.id.line_tv_name);
            textView.setText(nameFields.get(i));

            final EditText etTemp = view.findViewById(R.id.line_et_medida);
            etTemp.setVisibility(View.VISIBLE);



            Switch sw = view.findViewById(R.id.line_sw_medida);
            sw.setVisibility(View.INVISIBLE);


            // The hint is chosen by key: ml/m2 for ATRIO_VOLUME, % for the FE rows and mm
            // otherwise. The DILATADO rows hide the field and show a switch tagged with the key.
            if(keyFields.get(i).equals("MEDIDAS_KEY"+ListaMedidasActivity.Medidas.ATRIO_VOLUME)){
                etTemp.setHint("ml/m2");
            }
            else if(keyFields.get(i).equals("MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON")
            || keyFields.get(i).equals("MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA")){
                etTemp.setHint("%");
            }
            else if(keyFields.get(i).equals("MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO")
            || keyFields.get(i).equals("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO")){
                etTemp.setVisibility(View.INVISIBLE);
                sw.setVisibility(View.VISIBLE);
                sw.setOnCheckedChangeListener(this);
                sw.setTag(keyFields.get(i));
                switches.add(sw);
            }else{
                etTemp.setHint("mm");
            }
            etTemp.setTag(keyFields.get(i));


            // Diastólico e Sistólico são tratados separados.
            String tagKeyDiastolico = "MEDIDAS_KEY"+ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO;
            String tagKeySistolico =  "MEDIDAS_KEY"+ListaMedidasActivity.Medidas.DIAMETRO_SISTOLICO;
            // Diameter fields take up to four characters masked as ##.#, for example 52.5. Every
            // other field takes two digits.
            if(etTemp.getTag().equals(tagKeyDiastolico) || etTemp.getTag().equals(tagKeySistolico)){
                etTemp.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                etTemp.addTextChangedListener(new MaskEditTextChangedListener("##.#", etTemp));
                etTemp.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                etTemp.setInputType(InputType.TYPE_CLASS_NUMBER);

            }else{ // Padrão.
                etTemp.setFilters(new InputFilter[] {new InputFilter.LengthFilter(2)});
                etTemp.addTextChangedListener(new MaskEditTextChangedListener("##",etTemp));
                etTemp.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                etTemp.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            final int position = i;

            etTemp.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence seq, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence seq, int start, int before, int count) {
                    // Passa para o próximo campo, automaticamente. Regra 2 dígitos.
                    // Caso o campo seja: Diastólico ou Sistólico, a regra passa a ser 4 (ex.: 99.9)

                    if(etTemp.getText().length() == 2 && position < fields.size()-1 && !(etTemp.getTag().equals(tagKeyDiastolico) || etTemp.getTag().equals(tagKeySistolico))){
                        fields.get(position+1).requestFocus();
                    }
                    else if(etTemp.getText().length() == 4 && position < fields.size()-1){
                        fields.get(position+1).requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable seq) {
                    // A non-empty value is parsed as a Float and stored. Clearing the field stores
                    // -1 instead.
                    if(seq.length() > 0){
                                            defaults.write(etTemp.getTag().toString(),
                                                    Float.valueOf(etTemp.getText().toString()));

                        if(etTemp.getTag().toString().equals(tagKeyDiastolico)){
                            valueDiametroDiastolico = Float.valueOf(etTemp.getText().toString());
                        }
                        else if(etTemp.getTag().toString().equals(tagKeySistolico)){
                            valueDiametroSistolico = Float.valueOf(etTemp.getText().toString());
                        }
                        // Calcula FE
                        if(ActivityLaudar.UD_LAUDO.equals("UD_LAUDO_AB"))
                        {
                            checkFE();
                        }

                    }else{
                        String ud = etTemp.getTag().toString();
                        defaults.write(ud, -1);
                    }

                    // In the AB report the observation phrases are rebuilt after every edit,
                    // including a cleared field, but FE is recomputed only after a non-empty one.
                    if(ActivityLaudar.UD_LAUDO.equals("UD_LAUDO_AB")){
                        refreshMedidasToObs();
                    }else{
                        etTemp.getTag().toString();
                    }
                }
            });

            // Recupera os valores
            Float value = Utils.getValueFromPref(defaults, keyFields.get(i));
            // The watcher is already attached, so this setText also runs afterTextChanged and
            // writes the defaults. Focus does not jump, because fields does not yet hold this row:
            // fields.size() equals position, which makes position < fields.size()-1 false.
            if(value > 0){
                etTemp.setText(String.valueOf(value));
            }

            fields.add(etTemp);
            viewGroup.addView(view);

        }


        // Recuperar dados salvos.
        DBHelperKeepMedidas medidasDB = new DBHelperKeepMedidas(getActivity());
        List<HashMap<String, String>> medidasKeepMedidas = medidasDB.where("laudo_id", "=", ActivityLaudar.laudoId).execute();

        for( HashMap<String, String> medidasDb : medidasKeepMedidas) {
            String selected = medidasDb.get("selected");
            String value = medidasDb.get("value");
            String key = medidasDb.get("medida_key");

            // A matching field gets the stored text and its defaults entry. For FE keys in the AB
            // report, a valid value is written at the first field that does not match, whether or
            // not an FE row is shown, and the loop stops there.
            for( EditText et : fields){
                if(et.getTag().equals(key) && value != null && !value.equals("-1")){
                    et.setText(value);

                    defaults.write(key, Float.valueOf(value));
                    break;
                }else
                    if(ActivityLaudar.UD_LAUDO.equals("UD_LAUDO_AB")){
                        if(key.equals("MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON")
                                || key.equals("MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA"))
                        {
                            if( value != null && !value.equals("-1")){
                                defaults.write(key, Float.valueOf(value));
                                break;
                            }
                        }
                    }
            }

            // For a DILATADO row, selected equal to "1" checks the matching switch, which fires
            // onCheckedChanged, and then writes the key as Boolean true.
            if( key.equals("MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO") ||
                    key.equals("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO") )
            {
                if( selected != null && selected.equals("1")){
                    for( Switch sw: switches){
                        if(sw.getTag().equals(key)){
                            sw.setChecked(true);
                        }
                    }

                    defaults.write(key, true);
                }
            }
        }

        return rootView;
    }

    /**
     * Removes from the static observacoes list each entry whose id matches one of MedidasManager's
     * measurements, adds back only the AORTA_ASCENDENTE phrase, and may then set the mass index.
     */
    private void refreshMedidasToObs()
    {
        MedidasManager medidasManager;

        JSONObject jsonPaciente = new JSONObject();
        String dadosPaciente = this.getActivity().getIntent().getStringExtra("dadosPaciente");
        try {
            jsonPaciente = new JSONObject( dadosPaciente);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        medidasManager = new MedidasManager(getActivity());

        try {

            // A sexo of Masculino selects MASC and any other value FEM. A missing field throws
            // into the catch, so no gender is set.
            if( ((String) jsonPaciente.getJSONObject("paciente").get("sexo")).equals("Masculino")){
                medidasManager.setGender(MedidasManager.Gender.MASC);
            }else{
                medidasManager.setGender(MedidasManager.Gender.FEM);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Atualizar dados de observação.
        LinkedList<HashMap<String, AdapterObservacao.Observacoes>> fraseTemp = TabsPagerLaudarABAdapter.observacoes;

        boolean showItemFrase = true;
        List<HashMap> listMedidas = medidasManager.getMedidas();
        int btnFraseId;
        if(listMedidas != null){
            for( int i = 0; i < listMedidas.size(); i++)
            {
                HashMap medida = listMedidas.get(i);
                btnFraseId = Integer.parseInt(medida.get("MEDIDA_ID").toString());
                // Each map's first key names its phrase. showItemFrase ends up holding the isShow
                // of the removed entry, or of the last entry if none matches, and the added phrase
                // reuses it.
                for( HashMap<String, AdapterObservacao.Observacoes> h : fraseTemp){
                    String key = "";
                    int keyIndex = 0;
                    for( String hashKey : h.keySet()){
                        if( keyIndex == 0){ // Pega apenas a primeira key
                            key = hashKey;
                        }
                        keyIndex++;
                    }
                    AdapterObservacao.Observacoes obs = h.get(key);
                    showItemFrase = obs.isShow;

                    if(obs.id == btnFraseId ){
                        fraseTemp.remove(h);
                        break;
                    }
                }

                if(!"".equals(medida.get("MEDIDA_FRASE_OBS") ) ){

                    HashMap<String, AdapterObservacao.Observacoes> hmTemp = new HashMap<>();


                    String fraseObs = medida.get("MEDIDA_FRASE_OBS").toString();

                    // The stored value is cut to whole millimetres, so 34.7 gives "... (34 mm)". A
                    // value of 0 or less adds nothing.
                    if(medida.get("MEDIDA_ID").equals(FrasesController.MEDIDA_ID_AORTA_ASCENDENTE+"")){
                        Float raValue = Utils.getValueFromPref(
                        defaults, "MEDIDAS_KEY"+ListaMedidasActivity.Medidas.AORTA_ASCENDENTE);

                        fraseObs = fraseObs +" (" +raValue.intValue() + " mm)";

                        if(raValue > 0){

                            if (raValue > 0) {
                                hmTemp.put(fraseObs, new AdapterObservacao.Observacoes( btnFraseId, fraseObs, medida.get("MEDIDA_FRASE_IMPRESSO").toString(), showItemFrase));
                                TabsPagerLaudarABAdapter.observacoes.add(hmTemp);
                            }
                        }
                    }
                }

            }
        }

        Float pValue = Utils.getValueFromPref(
                defaults, "MEDIDAS_KEY"+ListaMedidasActivity.Medidas.PAREDE);
        Float dValue = Utils.getValueFromPref(
                defaults, "MEDIDAS_KEY"+ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);

        // The mass index is set only for LaudoVersionTAG 1 with positive PAREDE and diastolic
        // values. The patient JSON is parsed again and passed as null if parsing fails.
        if(pValue > 0 && dValue > 0){
            UserDefaults userDefaults = new UserDefaults(getContext());

            int laudoVersion = (int)userDefaults.read("LaudoVersionTAG");
            if(laudoVersion == 1)
            {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(dadosPaciente);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                medidasManager.setIndiceMassa(getContext(), jo);
            }
        }
    }

    private void checkFE() {

        if(valueDiametroDiastolico == 0 || valueDiametroSistolico == 0){
            return;
        }

        // Fórmula de Teichholz
        double feCalc = (((7*Math.pow(valueDiametroDiastolico, 3)) / (2.4+(valueDiametroDiastolico/10))) - ((7*Math.pow(valueDiametroSistolico, 3)) / (2.4+(valueDiametroSistolico/10)))) /((7*Math.pow(valueDiametroDiastolico, 3)) / (2.4+(valueDiametroDiastolico/10)));

        // Multiplying by 100 and dividing again leaves a fraction, so 0.704 is stored, not 70.4.
        feCalc = (float)(feCalc * 100);
        feCalc = ((float)feCalc) / 100;

        defaults.write("MEDIDAS_KEYValueUserMedidasFeTAG", Float.valueOf((float)feCalc));
        defaults.write("LAUDO_FE_TYPE", "Teichholz"); // Tipo (Teicholz / Simpson)

        MedidasManager medidasManager = new MedidasManager(getContext());
        HashMap hmFE = medidasManager.getRangeMedida(15, (float) feCalc);


        UserDefaults ud_checkAB = new UserDefaults(getContext(), "UD_LAUDO_AB");

        // A non-empty phrase id stores the order position and the printed phrase in one HashSet
        // under LAUDO_AB_FE. The set keeps no order, so the two strings are told apart by content,
        // and equal strings collapse into one. Otherwise the key is removed.
        if(hmFE.get("MEDIDA_FRASE_ID") != null && hmFE.get("MEDIDA_FRASE_ID").toString().length() > 0){
            String pos = Utils.getPositionToOrderID(getContext());
            Set<String> savedFe = new HashSet<>();

            savedFe.add(pos); // Position
            savedFe.add(hmFE.get("MEDIDA_FRASE_IMPRESSO").toString()); // Message
            ud_checkAB.write("LAUDO_AB_FE", savedFe);
        }else{
            ud_checkAB.remove("LAUDO_AB_FE");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // The switch state is stored as the string true or false, while the restore from stored
        // rows writes a Boolean.
        defaults.write(compoundButton.getTag().toString(), String.valueOf(isChecked));

    }
}
