/*
 * Requests a password reset. The send button posts the typed e-mail as JSON through PostForgot and
 * reports the reply in a toast. On success the screen closes; on failure it stays open so the
 * address can be corrected.
 */
package timo.ecocloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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
import timo.ecocloud.supports.Utils;

public class ForgotActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);



        Utils.setBar(getSupportActionBar(), "Esqueci a senha");


        final EditText etEmail = (EditText) findViewById(R.id.forgot_et_email);
        final Button btnSend = (Button) findViewById(R.id.forgot_bt_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, not the format of the address.
                if (etEmail.getText().length() > 0) {
                    try {
                        new PostForgot(etEmail.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ForgotActivity.this, "Preencha o campo e-mail.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu of its own and returns the default result.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home opens LoginActivity as a new activity instead of finishing this one, so
                // this screen stays on the back stack.
                startActivity(new Intent(this, LoginActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs the request from its constructor. A JSONException from the single put means no request
     * is sent, and the caller logs the exception.
     */
    class PostForgot {

        public PostForgot(final String email) throws JSONException {

            JSONObject json = new JSONObject();
            json.put("email", email);

            Post post = new Post(timo.ecocloud.supports.WSConfig.URL_FORGOT_PASS);
            post.setBody(json);
            Request request = new Request(post);
            request.setListener(new ResultClassCustom(ForgotActivity.this, R.string.app_name, "Enviando dados...") {
                @Override
                public void onSuccess(JSONObject json, boolean success) throws Exception {
                    String mensage;
                    if (success) {
                        // finish runs before the toast, and the toast uses the application context
                        // so it can still show after the activity closes.
                        ForgotActivity.this.finish();
                        mensage = "Foi enviado um e-mail contendo as instruções para sua conta de e-mail.";
                    } else {
                        mensage = "Não encontramos nenhuma cadastro com este e-mail, por favor verifique e tente novamente.";
                    }
                    Toast.makeText(ForgotActivity.this.getApplicationContext(), mensage, Toast.LENGTH_SHORT).show();

                }
            });

            request.execute();
        }
    }
}
