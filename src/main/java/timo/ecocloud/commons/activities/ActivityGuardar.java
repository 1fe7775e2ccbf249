/*
 * Screen that saves an in-progress report so it can be resumed later. onCreate parses the patient
 * JSON extra, takes consulta_id as the static laudoId, and sets a default RESULT_OK carrying
 * NORMAL status. When a dialog button is clicked, onClick first deletes every kept row for
 * laudoId. It then stores the enabled measurements, the image paths and one in-progress record
 * with its save type. If isGuardando is set, the status becomes GUARDAR, the report-type setter
 * runs and the screen finishes.
 */
package timo.ecocloud.commons.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.commons.dbs.DBHelperKeepComentariosObservacoes;
import timo.ecocloud.commons.dbs.DBHelperKeepFotos;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.commons.dbs.DBHelperKeepMedidas;
import timo.ecocloud.laudoAB.activities.LaudarABActivity;
import timo.ecocloud.laudoC.activities.LaudarCActivity;
import timo.ecocloud.laudoD.activities.LaudarDActivity;
import timo.ecocloud.supports.TypeBackLaudar;
import timo.ecocloud.supports.UserDefaults;

public  abstract  class ActivityGuardar extends AppCompatActivity implements DialogInterface.OnClickListener {

    /**
     * Read from the LAUDANDO_DEPOIS extra.
     */
    protected boolean isLaudando;
    /**
     * Chooses the save_type value and whether onClick finishes the screen; it is not assigned in
     * this class.
     */
    protected boolean isGuardando;
    protected JSONObject dadosPaciente;
    protected Intent intent;

    /*
    * laudoId Id do laudo em andamento no momento
    * */
    public static String laudoId = null;

    /**
     * Runs in onClick right after clearTableDefault, for tables handled by subclasses.
     */
    public abstract void clearKeepersTable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // getExtras() must not be null here.
        String fichaPaciente = extras.getString("dadosPaciente");
        isLaudando = extras.getBoolean("LAUDANDO_DEPOIS");

        try {
            dadosPaciente = new JSONObject(fichaPaciente);
            laudoId = dadosPaciente.getString("consulta_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        intent = getIntent();
        // Gives a NORMAL status if the screen closes without saving. onClick later puts GUARDAR
        // into this same intent object.
        intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.NORMAL);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Limpa tabela para garantir que vai ter no máximo um laudo dessa consulta
        clearTableDefault();

        clearKeepersTable();

        /*
        * Salva o laudo na tabela de medidas
        * */
        UserDefaults defaults = new UserDefaults(this, ActivityLaudar.UD_LAUDO);
        UserDefaults userDefaults = new UserDefaults(this);
        // One pass over every Medidas value, in stored order if there is one.
        ListaMedidasActivity.Medidas[] medidas = ListaMedidasActivity.Medidas.values();

        JSONArray jsonArray = new JSONArray();
        try {
            boolean hasKey = userDefaults.hasKey(ListaMedidasActivity.LISTA_ORDER_MEDIDAS_KEY);
            if(hasKey)
                jsonArray = new JSONArray((String) userDefaults.read(ListaMedidasActivity.LISTA_ORDER_MEDIDAS_KEY));

            for(int i = 0; i < medidas.length; i++){
                int index = i;
                if(hasKey)
                    index = jsonArray.getInt(i);

                // The flag key is the measurement name appended to LISTA_FLAGS_MEDIDAS_KEY; only
                // flags equal to Boolean true are stored.
                Object value = userDefaults.read(ListaMedidasActivity.LISTA_FLAGS_MEDIDAS_KEY +medidas[index]);

                if(value.equals(true)){
                    String MEDIDAS_KEY = "MEDIDAS_KEY"+medidas[index];
                    HashMap<String, String> medidaBancoData = new HashMap<>();
                    medidaBancoData.put("medida_key", MEDIDAS_KEY);

                    // If the value key is absent, the row is stored with only medida_key and
                    // laudo_id.
                    if(defaults.hasKey(MEDIDAS_KEY)){
                        String v = defaults.read(MEDIDAS_KEY).toString();
                        medidaBancoData.put("value", v);
                    }

                    medidaBancoData.put("laudo_id", laudoId);
                    new DBHelperKeepMedidas(this).storeEach(medidaBancoData);
                }
            }

            // These two keys are stored for every report, whatever the flags say.
            String[] additional = {"MEDIDAS_KEYUSER_FUNCAO_FE_SIMPSON", "MEDIDAS_KEYUSER_FUNCAO_FE_SUBJETIVA", };
            for(int i = 0; i < additional.length; i++){
                String MEDIDAS_KEY = additional[i];
                HashMap<String, String> medidaBancoData = new HashMap<>();
                medidaBancoData.put("medida_key", MEDIDAS_KEY);

                if(defaults.hasKey(MEDIDAS_KEY)){
                    String v = defaults.read(MEDIDAS_KEY).toString();
                    medidaBancoData.put("value", v);
                }

                medidaBancoData.put("laudo_id", laudoId);
                new DBHelperKeepMedidas(this).storeEach(medidaBancoData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
        * Salva o local em que a imagem foi salva e id do laudo
        * */
        DBHelperKeepFotos fotos = new DBHelperKeepFotos(this);

        // images is null when no pictures were added; otherwise each URI gets its own row.
        if(ActivityLaudarInserirImagens.images != null){
            List<HashMap<String, String>> list = new ArrayList<>();
            for(String uri : ActivityLaudarInserirImagens.images){
                HashMap<String, String> hash = new HashMap<>();
                hash.put("laudo_id", laudoId);
                hash.put("url", uri);
                list.add(hash);
            }

            fotos.store(list);
        }

        /*
        * Exclui da tabela e salva novamente, ja que a primary key é o CONSULTA ID,
        * desta forma garantimos que temos somente 1 laudo em andamento para cada paciente
        * */
        DBHelperKeepLaudosEmAndamento keepers = new DBHelperKeepLaudosEmAndamento(this);
        keepers.setPrimaryKey("laudo_id");
        keepers.destroy(laudoId);

        HashMap<String ,String> modelLaudo = new HashMap<>();
        modelLaudo.put("laudo_id", laudoId);
        // Records the report model from LaudoVersionTAG, which must already be set.
        modelLaudo.put("modelo_laudo", userDefaults.read("LaudoVersionTAG").toString());

        if(isGuardando){
            modelLaudo.put("save_type", "save_type_guardando");
        }else{
            modelLaudo.put("save_type", "save_type_laudando");
        }

        new DBHelperKeepLaudosEmAndamento(this).storeEach(modelLaudo);

        if(isGuardando){
            intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.GUARDAR);

            // Copies the values back for the current report type; any other UD_LAUDO value skips
            // this step.
            if(ActivityLaudar.UD_LAUDO.equals("UD_LAUDO_AB")){
                LaudarABActivity.setLaudABValues(this);
            }else if(ActivityLaudar.UD_LAUDO.equals("UD_LAUDO_C")){
                LaudarCActivity.setLaudoCValues(this);
            }else if(ActivityLaudar.UD_LAUDO.equals("UD_LAUDO_D")){
                LaudarDActivity.setLaudoDValues(this);
            }
            finish();
        }
    }

    /**Limpa valores que já possam estar na tabela Default*/
    protected void clearTableDefault(){
        // Each helper is keyed by laudo_id, so each destroy removes only this report's rows. The
        // four tables are measurements, in-progress records, comments/observations and photos.
        DBHelperKeepMedidas medidas = new DBHelperKeepMedidas(this);
        medidas.setPrimaryKey("laudo_id");
        medidas.destroy(laudoId);

        DBHelperKeepLaudosEmAndamento keepers = new DBHelperKeepLaudosEmAndamento(this);
        keepers.setPrimaryKey("laudo_id");
        keepers.destroy(laudoId);

        DBHelperKeepComentariosObservacoes keepComentOBS = new DBHelperKeepComentariosObservacoes(this);
        keepComentOBS.setPrimaryKey("laudo_id");
        keepComentOBS.destroy(laudoId);

        DBHelperKeepFotos fotos = new DBHelperKeepFotos(this);
        fotos.setPrimaryKey("laudo_id");
        fotos.destroy(laudoId);
    }

}
