/*
 * Lets the user choose laudo recipients with three switches and up to three extra addresses. The
 * send menu action clears every locally kept record of the consultation it sends and then posts to
 * the server. If setSendLaudo() supplied no PrepareSendLaudo, only UpdateLaudo runs. Otherwise
 * SendLaudo first posts that object's body, plus base64 images, to its url(), and on success
 * chains into UpdateLaudo. UpdateLaudo posts recipient flags and addresses; on success it marks
 * the result GERADO and finishes. Both helpers start their request in their constructors (SendLaudo
 * loads and encodes the images on the request's thread) and share the activity's intent, switches
 * and sendLaudo fields.
 */
package timo.ecocloud.commons.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.hawk.Hawk;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;
import dalterel.com.br.httpproject.suport.Tasked;

import timo.ecocloud.R;
import timo.ecocloud.adapters.MediaAdapter;
import timo.ecocloud.commons.dbs.DBHelperKeepComentariosObservacoes;
import timo.ecocloud.commons.dbs.DBHelperKeepFotos;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.commons.dbs.DBHelperKeepMedidas;
import timo.ecocloud.interfaces.PrepareSendLaudo;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepFrasesAdicionaisValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepFuncao;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepValvas;
import timo.ecocloud.laudoC.dbs.DBHelperCKeepFrases;
import timo.ecocloud.laudoD.dbs.DBHelperDKeepPadraoFrase;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.TypeBackLaudar;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class ActivitySendLaudo extends AppCompatActivity {

    /**
     * UpdateLaudo reads these switch states when it is constructed. On the SendLaudo path that
     * happens inside the first request's success callback, not when the menu item is tapped.
     */
    @BindView(R.id.activity_send_laudo_sw_paciente) protected Switch swPaciente;
    @BindView(R.id.activity_send_laudo_sw_secretaria) protected Switch swSecretaria;
    @BindView(R.id.activity_send_laudo_sw_solicitante) protected Switch swSolicitante;

    /**
     * Filled by findViewById in onCreate. The index order decides which non-empty address becomes
     * alternativeEmailToSend.
     */
    protected EditText etEmailOpcional[] = new EditText[3];

    /**
     * The launching intent doubles as the result intent. setResult registers it once in onCreate,
     * and UpdateLaudo's success handler later changes its status extra on this same object before
     * finish().
     */
    protected Intent intent;
    protected Bundle bundle;
    /**
     * Stays null unless setSendLaudo() is called. Null selects the update-only path in the send
     * action.
     */
    private PrepareSendLaudo sendLaudo;

    public static final String URL = "URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_laudo);
        // Must follow setContentView so that the bound switch ids already exist in the view tree.
        ButterKnife.bind(this);

        ActionBar bar = getSupportActionBar();
        Utils.setBar(bar, "Enviar laudo");

        intent = getIntent();
        // Defaults the returned status to NORMAL, so leaving by the up arrow or back reports
        // NORMAL. Only a successful UpdateLaudo replaces it with GERADO.
        intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.NORMAL);
        this.setResult(RESULT_OK, intent);
        bundle = intent.getExtras();

        Switch[] switches = {swPaciente, swSecretaria, swSolicitante};
        for (Switch sw:
             switches) {
            setColorSwitch(sw);
        }

        etEmailOpcional[0] = findViewById(R.id.activity_send_laudo_et_email_opcional1);
        etEmailOpcional[1] = findViewById(R.id.activity_send_laudo_et_email_opcional2);
        etEmailOpcional[2] = findViewById(R.id.activity_send_laudo_et_email_opcional3);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_laudo_gerado, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The up arrow finishes with the NORMAL result registered in onCreate.
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.action_send_laudo:
                //Destrói o banco de medidas para poder começar outro laudo
                String laudoId = bundle.getString("consulta_id");
                DBHelperKeepMedidas dbHelperMedidas = new DBHelperKeepMedidas(this);
                // Every store below is cleared the same way: set the laudo_id key column, then
                // destroy the rows of the consultation being sent. These deletions run
                // before any request is built, so they happen whether or not the later send
                // succeeds.
                dbHelperMedidas.setPrimaryKey("laudo_id");
                dbHelperMedidas.destroy(laudoId);

                //Destrói o laudo em andamento para começar outro laudo
                final DBHelperKeepLaudosEmAndamento dbHelperEmAndamento = new DBHelperKeepLaudosEmAndamento(this);
                dbHelperEmAndamento.setPrimaryKey("laudo_id");
                dbHelperEmAndamento.destroy(laudoId);

                //Destrói comentarios e observacoes
                DBHelperKeepComentariosObservacoes dbHelperKeepComentariosObservacoes = new DBHelperKeepComentariosObservacoes(this);
                dbHelperKeepComentariosObservacoes.setPrimaryKey("laudo_id");
                dbHelperKeepComentariosObservacoes.destroy(laudoId);


                // The attachments SendLaudo sends come from the imgArray intent extra, not from
                // this photo store.
                DBHelperKeepFotos dbHelperKeepFotos = new DBHelperKeepFotos(this);
                dbHelperKeepFotos.setPrimaryKey("laudo_id");
                dbHelperKeepFotos.destroy(laudoId);

                //Destrói os modelos AB
                DBHelperABKeepFrasesAdicionaisValvas dbHelperABKeepFrasesAdicionaisValvas = new DBHelperABKeepFrasesAdicionaisValvas(this);
                dbHelperABKeepFrasesAdicionaisValvas.setPrimaryKey("laudo_id");
                dbHelperABKeepFrasesAdicionaisValvas.destroy(laudoId);


                DBHelperABKeepFuncao dbHelperABKeepFuncao = new DBHelperABKeepFuncao(this);
                dbHelperABKeepFuncao.setPrimaryKey("laudo_id");
                dbHelperABKeepFuncao.destroy(laudoId);


                DBHelperABKeepPericardio dbHelperABKeepPericardio = new DBHelperABKeepPericardio(this);
                dbHelperABKeepPericardio.setPrimaryKey("laudo_id");
                dbHelperABKeepPericardio.destroy(laudoId);

                DBHelperABKeepValvas dbHelperABKeepValvas = new DBHelperABKeepValvas(this);
                dbHelperABKeepValvas.setPrimaryKey("laudo_id");
                dbHelperABKeepValvas.destroy(laudoId);


                //Destrói modelo C
                DBHelperCKeepFrases dbHelperCKeepFrases = new DBHelperCKeepFrases(this);
                dbHelperCKeepFrases.setPrimaryKey("laudo_id");
                dbHelperCKeepFrases.destroy(laudoId);

                //Destroi modelo D
                DBHelperDKeepPadraoFrase dbHelperDKeepPadraoFrase = new DBHelperDKeepPadraoFrase(this);
                dbHelperDKeepPadraoFrase.setPrimaryKey("laudo_id");
                dbHelperDKeepPadraoFrase.destroy(laudoId);


                //Remove as médias escolhidas e as medidas diastólicas guardadas
                Hawk.delete(MediaAdapter.CHOSEN_MEDIAS);

                if(Hawk.contains("diastMeasures" + laudoId)){
                    Hawk.delete("diastMeasures" + laudoId);
                }

                //obtem os emails preenchidos e os envia
                try {
                    JSONArray emails = new JSONArray();
                    for (EditText et:
                         etEmailOpcional) {
                        if(et.getText().length() > 0)
                            emails.put(et.getText().toString().replace(" ", ""));
                    }
                    // Either way, UpdateLaudo ends up running once. With no PrepareSendLaudo it
                    // runs directly; with one, SendLaudo creates it from its own success callback.
                    if(sendLaudo == null) {
                        new UpdateLaudo(swSecretaria.isChecked(), swSolicitante.isChecked(), swPaciente.isChecked(), emails);
                    }else{
                        new SendLaudo(emails);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return super.onOptionsItemSelected(item);
            default: return super.onOptionsItemSelected(item);


        }
    }

    /**
     * Uses MULTIPLY, so the thumb and track keep their own shading and are multiplied by the blue
     * and dark blue colors rather than replaced.
     */
    private void setColorSwitch(Switch sw){
        Resources res = getResources();
        int colorThumb = res.getColor(R.color.customColorBlue);
        int colorTrack = res.getColor(R.color.customColorBlueDark);
        sw.getThumbDrawable().setColorFilter(colorThumb, PorterDuff.Mode.MULTIPLY );
        sw.getTrackDrawable().setColorFilter(colorTrack, PorterDuff.Mode.MULTIPLY );
    }

    /**
     * Supplying a PrepareSendLaudo switches the send action to the two-step SendLaudo path. It has
     * to be called before the menu item is tapped.
     */
    public void setSendLaudo(PrepareSendLaudo sendLaudo){
        this.sendLaudo = sendLaudo;
    }

    /**
     * Used only for the side effect of its constructor, which builds the body and starts the
     * request. Callers discard the object.
     */
    private class UpdateLaudo{
        public UpdateLaudo(boolean sendToSecretary, boolean sendToSolicitDoctor, boolean sendToPatient, JSONArray emails) throws JSONException {

            UserDefaults defaults = new UserDefaults(ActivitySendLaudo.this);

            JSONObject jsonObject = new JSONObject();
            // The token is read from UserDefaults under UserTokenTAG, and consulta_id comes from
            // the launching intent's extras.
            jsonObject.put("token", defaults.read("UserTokenTAG"));
            jsonObject.put("consulta_id", intent.getExtras().getString("consulta_id"));
            jsonObject.put("sendToSecretary", sendToSecretary);
            jsonObject.put("sendToSolicitDoctor", sendToSolicitDoctor);
            jsonObject.put("sendToPatient", sendToPatient);

            if(emails.length() > 0){
                jsonObject.put("alternativeEmailToSend", emails.get(0));

                if(emails.length() > 1){
                    JSONArray opcionais = new JSONArray();
                    for(int i = 1; i < emails.length(); i++){
                        opcionais.put(emails.get(i));
                    }
                    jsonObject.put("optionalEmails", opcionais);
                }
            }

            Post post = new Post(timo.ecocloud.supports.WSConfig.URL_SEND_LAUDO);
            post.setBody(jsonObject);

            Request request = new Request(post);
            request.setListener(new ResultClassCustom(ActivitySendLaudo.this, R.string.app_name, "Enviando laudo...") {
                @Override
                public void onSuccess(JSONObject respond, boolean show) throws Exception {
                    String msg = "";
                    if(show){
                        intent.putExtra(ActivityLaudar.NAME_STATUS, TypeBackLaudar.GERADO);
                        ActivitySendLaudo.this.finish();
                        msg = "Laudo enviado com sucesso";
                    }else{
                        msg = "Erro ao enviar dados.";
                    }

                    Toast.makeText(ActivitySendLaudo.this, msg, Toast.LENGTH_SHORT).show();
                }
            });

            request.execute();
        }
    }

    private class SendLaudo{
        public SendLaudo(JSONArray emails) throws JSONException {

            // The body starts from the object built by the PrepareSendLaudo, and the attachments
            // are added to that same object.
            final JSONObject jsonObject = sendLaudo.getObjectDone();

            String imgArrayString = intent.getExtras().getString("imgArray");
            final JSONArray imgArray = new JSONArray(imgArrayString);

            // The images are loaded (from the network when needed) and encoded when the request
            // is prepared, on the request's own thread and not on the UI thread.
            final Post post = new Post(sendLaudo.url());
            Request request = new Request(new Tasked() {
                @Override
                public okhttp3.Request prepare() {
                    try {
                        //anexa as imagens codificadas em base64
                        if(imgArray.length() > 0) {
                            JSONArray images = new JSONArray();

                            for (int i = 0; i < imgArray.length(); i++) {
                                String url = imgArray.getString(i);

                                // Empty entries are skipped. Each image is loaded with Utils.loadImage,
                                // falling back to Utils.getBitmapFromURL only when that returns null. It is
                                // then rotated and base64-encoded as a quality-100 JPEG. Images that end up
                                // null are dropped, so anexos can hold fewer entries than imgArray, or none.
                                if (url.length() > 0) {

                                    Bitmap bitmap = Utils.loadImage(url);
                                    if(bitmap == null)
                                        bitmap = Utils.getBitmapFromURL(url);

                                    Bitmap bitmapToSend = Utils.rotateBitmap(url, bitmap);

                                    if (bitmapToSend != null) {
                                        images.put(Utils.encodeToBase64(bitmapToSend, Bitmap.CompressFormat.JPEG, 100));
                                    }
                                }
                            }

                            // Set only when imgArray has entries; an empty imgArray leaves anexos out of the
                            // body.
                            jsonObject.put("anexos", images);
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    post.setBody(jsonObject);
                    return post.prepare();
                }
            });

            request.setListener(new ResultClassCustom(ActivitySendLaudo.this, R.string.app_name, "Gerando laudo no servidor...") {
                @Override
                public void onSuccess(JSONObject respond, boolean status) throws Exception {

                    // The recipient update is chained here, so it is sent only after this request
                    // succeeds. On failure, only the toast appears and the screen stays open.
                    if(status) {

                        UserDefaults userDefaults = new UserDefaults(ActivitySendLaudo.this);
                        userDefaults.read("LaudoVersionTAG").toString();
                        long millis = (long) userDefaults.read("DURACAO_LAUDO");

                        long now = Calendar.getInstance().getTimeInMillis();
                        long result = now - millis;

                        Date d = new Date(result);
                        System.out.println("d.getSeconds() = "+d.getSeconds());


                        // Reuses the addresses collected when the menu was tapped but reads the
                        // switches as they are now.
                        new UpdateLaudo(swSecretaria.isChecked(), swSolicitante.isChecked(), swPaciente.isChecked(), emails);
                    }else{
                        Toast.makeText(ActivitySendLaudo.this, "Erro ao gerar laudo.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            request.execute();

        }
    }

}
