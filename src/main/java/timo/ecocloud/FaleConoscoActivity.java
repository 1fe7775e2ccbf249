/*
 * Sends a contact message. The button checks that the subject and the text are both non-empty,
 * then SendMessage builds a JSON body with the saved token and user id and posts it. While the
 * request runs the button is disabled. When the reply arrives, a toast reports the outcome, the
 * button is re-enabled and the screen closes whatever the result.
 */
package timo.ecocloud;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class FaleConoscoActivity extends AppCompatActivity {

    private EditText etTitle;
    private EditText etMessage;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item closes the screen, not only home.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fale_conosco);

        Utils.setBar(getSupportActionBar(), "Fale conosco");

        etTitle = (EditText) findViewById(R.id.fale_conosco_et_assunto);
        etMessage = (EditText) findViewById(R.id.fale_conosco_et_texto);

        final Button btnCompleted = (Button) findViewById(R.id.fale_bt_concluir);
        btnCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This is only a length check, so input made of whitespace alone is accepted.
                if (etTitle.getText().length() >0 && etMessage.getText().length()>0) {
                    try {
                        new SendMessage(view);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FaleConoscoActivity.this, "Preencha todos os campos.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * All the work happens in the constructor, and the caller discards the instance. A
     * JSONException from any put ends the constructor before the request is built, so nothing is
     * sent.
     */
    private class SendMessage {

        public SendMessage(final View view) throws JSONException {


            UserDefaults defaults = new UserDefaults(FaleConoscoActivity.this);
            JSONObject json = new JSONObject();

            json.put("token", defaults.read("UserTokenTAG"));
            json.put("topico", etTitle.getText());
            json.put("mensagem", etMessage.getText());
            json.put("userId", defaults.read("UserIDTAG"));

            Post post = new Post(timo.ecocloud.supports.WSConfig.URL_FALE_CONOSCO);
            post.setBody(json);
            Request request = new Request(post);

            request.setListener(new ResultClassCustom(FaleConoscoActivity.this, R.string.app_name, "Enviando mensagem...") {
                @Override
                public void onPreExecute() {
                    // Disabling the tapped button before sending stops repeated taps from posting
                    // the same message twice while the request is running.
                    view.setEnabled(false);
                    super.onPreExecute();
                }

                @Override
                public void onSuccess(JSONObject json, boolean success) throws Exception {
                    // Any unsuccessful reply is reported as a connection problem.
                    String message = (success) ? "Mensagem enviada com sucesso." : "Erro ao enviar mensagem. Verifique sua conexão com a internet e tente novamente.";

                    Toast.makeText(FaleConoscoActivity.this, message, Toast.LENGTH_SHORT).show();

                    view.setEnabled(true);
                    FaleConoscoActivity.this.finish();
                }
            });

            request.execute();
        }
    }
}
