/*
 * Builds a checklist of complementary report phrases and returns the ones the user ticks to the
 * calling activity. onCreate gathers candidate phrases from several sources: measurement ranges,
 * selected valve, function and pericardium rows, stored preference sets and derived index and
 * ejection fraction values. Each one goes through element() into arrHashMap as a text/order pair,
 * and createLines then sorts, deduplicates and turns them into switches. Toggling a switch adds or
 * removes its label in arrToID, and the finish menu action copies that list into the result Intent
 * under FRASES_COMPLEMENTAR.
 */
package timo.ecocloud.laudoAB.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.activities.ActivityLaudoGeradoAB;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.laudoAB.dbs.DBHelperABPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperMedidas;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.TypeBackLaudar;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class FraseComplementarActivity extends AppCompatActivity {
    private LinearLayout ll;
    private Intent intent;
    /**
     * Switches created by createLines; only its size is read, to decide whether the empty-list
     * message is hidden.
     */
    private ArrayList<Switch> arrSwitch;
    /**
     * Labels of the currently checked switches, kept in the order they were switched on, which is
     * the order returned to the caller.
     */
    private LinkedList arrToID;
    protected JSONObject dadosPaciente;
    /**
     * Candidate phrases as maps with "text" and "order" keys; createLines replaces it with a
     * sorted, deduplicated copy.
     */
    private ArrayList<HashMap<String, String>> arrHashMap;
    private TextView textViewSemFrases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frase_complementar);

        this.textViewSemFrases = findViewById(R.id.frase_complementar_tv);
        textViewSemFrases.setGravity(Gravity.CENTER);

        this.intent = getIntent();
        // The result is registered before any phrase is chosen, so leaving via home or back still
        // reports RESULT_OK with status NORMAL; insertDataToID later adds its extra to this same
        // Intent object.
        this.intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.NORMAL);
        this.setResult(RESULT_OK, intent);
        Utils.setBar(getSupportActionBar(), "Frase complementar");

        ll = findViewById(R.id.frase_complementar_ll);
        arrSwitch = new ArrayList<>();
        arrHashMap = new ArrayList<>();
        arrToID = new LinkedList();
        getMedidas();
        getValvas();
        getFuncao();
        getOthersIDs();

        // Right atrium, right ventricle and pericardium phrases are gathered only for the
        // UD_LAUDO_AB report type.
        if(ActivityLaudar.UD_LAUDO.equals("UD_LAUDO_AB")){
            getAtrioDireitoDilatado();
            getVentriculoDireitoDilatado();
            getPericardio();
        }

        // Must run after every collector above, because it reads arrHashMap once to build the
        // rows.
        createLines();
    }

    private void getOthersIDs() {
        UserDefaults ud = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        ListaMedidasActivity.Medidas[] arr = ListaMedidasActivity.Medidas.values();
        // The code treats -1 from getValueFromPref as no stored value; these two readings gate the
        // optional phrase sets below.
        float indice = Utils.getValueFromPref(ud,"MEDIDAS_KEY"+ListaMedidasActivity.Medidas.DIAMETRO_DIASTOLICO);
        float espessura = Utils.getValueFromPref(ud,"MEDIDAS_KEY"+ListaMedidasActivity.Medidas.PAREDE);
        // The PSAP, diastolic function, contractility and FE sets are always offered, while the
        // index and thickness sets need a positive reading.
        createElementFromSet((Set) ud.read("LAUDO_AB_PSAP" ));
        if(indice>0)
            createElementFromSet((Set) ud.read("FRASE_ID_INDICE" ));
        if(espessura>0)
            createElementFromSet((Set) ud.read("FRASE_ID_ESPESSURA" ));
        createElementFromSet((Set) ud.read("LAUDO_AB_FUNCAO_DIASTOLICA_ID" ));
        createElementFromSet((Set) ud.read("LAUDO_AB_CONTRATILIDADE_VENTRICULAR_ID" ));
        createElementFromSet((Set) ud.read("LAUDO_AB_FE" ));
        MedidasManager mm = new MedidasManager(this);
        Intent it = getIntent();
        Bundle bundle = it.getExtras();
        try {
            // If the extra is not valid JSON the exception is only logged and dadosPaciente keeps
            // its previous value.
            dadosPaciente = new JSONObject(bundle.getString("dadosPaciente"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap mapIndice = Utils.getHashMapIndiceMassa(this,ud, arr,dadosPaciente,mm);
        String frase = (String) mapIndice.get("MEDIDA_FRASE_IMPRESSO");
        // The mass index phrase is added only when the range lookup yielded a non-empty phrase and
        // a diastolic diameter was recorded.
        if( frase != null && frase.length() > 0 && indice>0)
            element(frase, null);

        //FE
        mm.setMedidasList(new DBHelperMedidas(this).getMedidaWithId("15"));
        float fe = Utils.getValueFromPref(ud,"MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA");
        // Falls back from the subjective value to Simpson and then to the tag key; only a
        // subjective or Simpson value is divided by 100. For example, Simpson 65 becomes 0.65,
        // while a tag value is used as stored.
        if(fe == -1)
            fe = Utils.getValueFromPref(ud,"MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON");
        if(fe == -1)
            fe = Utils.getValueFromPref(ud,"MEDIDAS_KEYValueUserMedidasFeTAG");
        else{
            fe = fe / 100;
        }
        // String.format uses the default locale, which may print "0,65"; replacing the comma gives
        // "0.65" so Float.valueOf can parse it.
        String value = String.format("%.2f", fe);
        value = value.replace(",",".");
        HashMap<String, String> map = mm.getRangeMedida(15, Float.valueOf(value));
        if(map.size() > 0 && indice > 0)
            element(map.get("MEDIDA_FRASE_IMPRESSO"), null);
    }

    /**
     * Positions 0 and 1 of the set are read, so it needs at least two entries. Set iteration order
     * is not fixed, so whichever entry is non-numeric and non-empty becomes the text and the other
     * becomes the order. For example, {"3", "phrase"} yields text "phrase" with order "3".
     */
    void createElementFromSet(Set set) {
        if(set != null){
            Object[] arrFases = set.toArray();
            boolean isNumericValue = isNumericValue(arrFases[1].toString());
            if(!isNumericValue && arrFases[1].toString().length() > 0){
                element(arrFases[1].toString(), arrFases[0].toString());

            }else if(!isNumericValue(arrFases[0].toString()) && arrFases[0].toString().length() > 0){
                element(arrFases[0].toString(), arrFases[1].toString());
            }
        }
    }
    /**
     * True for anything Double.parseDouble accepts, for example "3" or "2.5"; false for text such
     * as "abc".
     */
    public static boolean isNumericValue( String str ) {
        try
        {
            Double.parseDouble( str );
        }
        catch( NumberFormatException nfe ) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_finish:
                // With nothing checked the screen stays open and shows a warning; otherwise the
                // selection is returned.
                if(arrToID.size() == 0)
                    Toast.makeText(this, "Você deve selecionar ao menos uma frase", Toast.LENGTH_SHORT).show();
                else
                    insertDataToID();
                break;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calculos, menu);
        return true;
    }

    /**
     * When the extra cannot be parsed, userObject stays an empty JSONObject, the "paciente" lookup
     * throws, and the gender is left unset.
     */
    private void getMedidas() {
        Intent intent = getIntent();
        String dadosPaciente = intent.getStringExtra("dadosPaciente");
        JSONObject userObject = new JSONObject();
        try {
            userObject = new JSONObject(dadosPaciente);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MedidasManager mm = new MedidasManager(this);

        try {
            String sexo = (String) userObject.getJSONObject("paciente").get("sexo");
            // Any value other than "Masculino" selects FEM.
            mm.setGender(sexo.equals("Masculino") ? MedidasManager.Gender.MASC : MedidasManager.Gender.FEM);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<HashMap<String, String>> listMedidas = mm.getMedidas();
        addToList(listMedidas, "MEDIDA_FRASE_IMPRESSO");
    }

    private void getValvas(){
        DBHelperABValvas dbh = new DBHelperABValvas(this);
        dbh.where("selected", "=", 1);
        List<HashMap<String, String>> listValvas = dbh.execute();
        addToList(listValvas, "frase_id");
    }

    private void getFuncao(){
        DBHelperABFuncoes dbh = new DBHelperABFuncoes(this);
        dbh.where("selected", "=", "1");
        List<HashMap<String, String>> listFuncao = dbh.execute();
        addToList(listFuncao, "frase_id");
    }

    /**
     * Rows whose phrase under key is empty are skipped; the rest are added with their "ordem" as
     * the sort order.
     */
    private void addToList(List<HashMap<String, String>> list, String key){
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map = list.get(i);
            if(map.get(key).length() > 0){
                if (map.containsKey("situacao_atributo_id")) {
                    // these attributes are shown with their measured value and unit
                    if (map.get("situacao_atributo_id").equals(ActivityLaudoGeradoAB.VALVA_PSAP_ID) || map.get("situacao_atributo_id").equals(ActivityLaudoGeradoAB.VALVA_PDAP_ID)) {
                        // PSAP and PDAP rows are shown only when a measured value exists, and the
                        // label combines phrase, value and unit, for example "X", "35" and "mmHg"
                        // give "X 35 mmHg".
                        if(map.get("valor_valva").length() > 0)
                            element(map.get("frase_id") + " " + map.get("valor_valva") + " " + map.get("unidade_medida_valva"), map.get("ordem"));
                    }else
                        element(map.get(key), map.get("ordem"));
                }else
                    element(map.get(key), map.get("ordem"));
            }
        }
    }

    private void getAtrioDireitoDilatado(){
        UserDefaults ud = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        boolean isAtrioDireitoDilatado;
        if (ud.hasKey("MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO"))
            isAtrioDireitoDilatado = Boolean.valueOf(ud.read("MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO").toString());
        else
            isAtrioDireitoDilatado = false;

        DBHelperMedidas dbHelperMedidas = new DBHelperMedidas(this);
        ArrayList<HashMap<String, String>> listMedidas = dbHelperMedidas.getMedidaWithId("18");
        if(isAtrioDireitoDilatado) {
            for (HashMap<String, String> map : listMedidas) {
                // Only the row with range id 83 of measurement 18 is used; passing order "0" makes
                // element() store it as order "1".
                if (map.get("MEDIDA_FAIXA_ID").equals("83")) {
                    element(map.get("MEDIDA_FRASE_IMPRESSO"), "0");
                    break;
                }
            }
        }
    }

    private void getVentriculoDireitoDilatado(){
        UserDefaults ud = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        boolean isVentriculoDireitoDilatado;
        if (ud.hasKey("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO"))
            isVentriculoDireitoDilatado = Boolean.valueOf(ud.read("MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO").toString());
        else
            isVentriculoDireitoDilatado = false;

        DBHelperMedidas dbHelperMedidas = new DBHelperMedidas(this);
        ArrayList<HashMap<String, String>> listMedidas = dbHelperMedidas.getMedidaWithId("17");
        if(isVentriculoDireitoDilatado) {
            for (HashMap<String, String> map : listMedidas) {
                // Only the row with range id 81 of measurement 17 is used, with order "0" stored
                // as "1" by element().
                if (map.get("MEDIDA_FAIXA_ID").equals("81")) {
                    element(map.get("MEDIDA_FRASE_IMPRESSO"), "0");
                    break;
                }
            }
        }
    }

    private void getPericardio(){
        DBHelperABPericardio dbh = new DBHelperABPericardio(this);
        dbh.where("selected", "=", 1);
        List<HashMap<String, String>> listValvas = dbh.execute();
        if(listValvas != null){
            for (int i = 0; i < listValvas.size(); i++) {
                HashMap<String, String> map = listValvas.get(i);
                // Every selected row is added even with an empty phrase; createLines drops empty
                // labels when it builds the rows.
                element(map.get("frase_id").toString(), map.get("ordem"));
            }
        }
    }

    private void element(String text, String order){
        // A missing order or "0" becomes "1", so such entries sort together with the first
        // position.
        if(order == null || order.equals("0"))
            order = "1";

        HashMap<String, String> map = new HashMap<>();
        map.put("text", text);
        map.put("order", order);
        arrHashMap.add(map);
    }

    private void createLines() {
        if(arrHashMap != null && arrHashMap.size() > 0) {
            // Sorts by the numeric order, or by the text parsed as an integer when the order is
            // not numeric; Collections.sort is stable, so equal orders keep insertion order.
            Collections.sort(arrHashMap, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                    Integer first = isNumericValue(o1.get("order")) ? Integer.valueOf(Integer.parseInt(o1.get("order"))) : Integer.valueOf(Integer.parseInt(o1.get("text")));
                    Integer second = isNumericValue(o2.get("order")) ? Integer.valueOf(Integer.parseInt(o2.get("order"))) : Integer.valueOf(Integer.parseInt(o2.get("text")));
                    return first.compareTo(second);
                }
            });
        }
        ArrayList<HashMap<String, String>> listHashMap = new ArrayList<>();
        // Keeps the first map for each distinct text. After the sort this is the one with the
        // lowest order.
        for (HashMap<String, String> map : arrHashMap) {
            boolean isEquals = false;
            for (HashMap<String,String> aux : listHashMap) {
                if(map.get("text").equals(aux.get("text")))
                    isEquals = true;
            }
            if(!isEquals)
                listHashMap.add(map);
        }
        arrHashMap = new ArrayList<>(listHashMap);

        for (HashMap<String, String> map : arrHashMap) {
            String texto = "";
            // A numeric order means the text is the label; otherwise createElementFromSet stored
            // the pair swapped and the order field holds the label.
            if(isNumericValue(map.get("order").toString()))
                texto = map.get("text").toString();
            else
                texto = map.get("order").toString();

            // Labels that are empty or the literal "null" get no row.
            if (texto.equals("null") || texto.equals("")) {
                continue;
            }

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = layoutInflater.inflate(R.layout.line_medida, null);

            View editText = rowView.findViewById(R.id.line_et_medida);
            editText.setVisibility(View.GONE);

            final Switch switch_medida = (Switch) rowView.findViewById(R.id.line_sw_medida);
            switch_medida.setVisibility(View.VISIBLE);
            switch_medida.setText(texto);
            switch_medida.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch label is the stored value, and remove() drops its first matching
                    // entry.
                    if(isChecked)
                        arrToID.add(buttonView.getText().toString());
                    else
                        arrToID.remove(buttonView.getText().toString());
                }
            });
            ll.addView(rowView);
            arrSwitch.add(switch_medida);
        }

        // The "no phrases" message stays visible when no row was created.
        if(arrSwitch.size() > 0)
            textViewSemFrases.setVisibility(View.INVISIBLE);
    }

    private void insertDataToID(){
        ArrayList<String> arrListFraseComplementar = new ArrayList<>();
        // Copies the checked labels into an ArrayList so they can go into the Intent as a
        // serializable extra.
        for (int i=0;i<arrToID.size();i++){
            arrListFraseComplementar.add(arrToID.get(i).toString());
        }
        intent.putExtra("FRASES_COMPLEMENTAR", arrListFraseComplementar);
        finish();
    }

}
