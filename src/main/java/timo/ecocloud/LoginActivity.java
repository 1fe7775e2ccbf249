/*
 * Signs a user in. A state picker and two text fields collect CRM, state and password, and
 * PostLogin sends them as a JSON POST to the login URL. On a successful reply, saveData stores the
 * user's name, token, id, signature, CRM, state and gender in UserDefaults. It then starts
 * GetFrases with this activity, which implements CallBackGetFrases, and onSuccess opens either the
 * clinic registration step or MainActivity. The hasClinicas field carries the clinic answer from
 * the login reply to GetFrases, so it must be set before saveData runs.
 */
package timo.ecocloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.interfaces.CallBackGetFrases;
import timo.ecocloud.supports.GetFrases;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class LoginActivity extends AppCompatActivity implements CallBackGetFrases {

    private EditText etCrm, etPass, etUf;
    private UserDefaults defaults;
    private Context context;
    /**
     * One-based position of the chosen state in the picker list, sent as estado_id; it stays null
     * until a state is picked.
     */
    private String currentUfId;
    /**
     * Set from the login reply's clinicas array just before saveData runs, then passed on to
     * GetFrases.
     */
    private boolean hasClinicas = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;

        defaults = new UserDefaults(this);
        defaults.clearAll();

        final CharSequence[] itemsUF = { "AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA", "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO" };
        etUf = (EditText) findViewById(R.id.login_et_uf);
        etUf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("Selecione o estado")
                        .setItems(itemsUF, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                etUf.setText(itemsUF[which]);
                                // which is zero-based, so the id is the one-based position: AC
                                // (index 0) gives "1", DF (index 6) gives "7" and TO (index 26)
                                // gives "27".
                                currentUfId = String.valueOf(which + 1);
                            }
                        });

                builder.show();
            }
        });

        this.getSupportActionBar().hide();

        etCrm = (EditText) findViewById(R.id.login_et_crm);
        etPass = (EditText) findViewById(R.id.login_et_pass);

        Button bt = (Button) findViewById(R.id.login_bt_access);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty; otherwise a toast asks to fill them and
                // nothing is sent.
                if (etCrm.getText().length() > 0 && etPass.getText().length() > 0 && etUf.getText().length() > 0) {
					try {
						// The constructor builds and sends the request itself, so the created
						// object is not kept.
						new PostLogin(etCrm.getText().toString(), currentUfId, etPass.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
                else
                    Toast.makeText(LoginActivity.this, "Preencha todos os campos.", Toast.LENGTH_SHORT).show();
            }
        });

        Button btForgot = (Button) findViewById(R.id.login_bt_forgot);
        btForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
            }
        });

        //Abrir Rapido
        if (defaults.hasKey("UserLoginCompletedTAG")) {
            startActivity(new Intent(this, MainActivity.class));
        }

    }

    /**
     * Called only for a successful login reply. getString throws JSONException when token,
     * userName or userId is missing, which aborts before anything is written here; sign is
     * optional and is stored as an empty string when absent.
     */
    private void saveData(JSONObject json) throws JSONException {
        String token, signature;
        UserDefaults defaults = new UserDefaults(context);
        token = json.getString("token");
        signature = (json.has("sign")) ? json.getString("sign") : "";

        HashMap<String, Object> list = new HashMap<String, Object>();
        final String userName = json.getString("userName");
        list.put("UserNameTAG", userName);
        list.put("USER_NAME_DR", userName);
        list.put("UserTokenTAG", token);
        list.put("UserIDTAG", json.getString("userId"));
        list.put("USER_SIGN_64", signature);
        // CRM and state come from the form rather than the reply, so they hold what the user typed
        // and picked.
        list.put("USER_CRM", etCrm.getText().toString());
        list.put("USER_UF", etUf.getText().toString());
        // Only a genero value equal to the string "1" maps to the masculine tag; any other value
        // maps to the feminine one.
        if (json.get("genero").equals("1"))
            list.put("USER_GENDER", "USER_GENDER_MASC");
        else
            list.put("USER_GENDER", "USER_GENDER_FEM");

        Utils.startDefaults(this);

        defaults.write(list);
        defaults.write("UserLoginCompletedTAG", true);

        // Passes the new token and this.hasClinicas to GetFrases, together with this activity as
        // its CallBackGetFrases.
        new GetFrases(this, token, -1, this.hasClinicas);
    }
    @Override
    public void onSuccess(boolean hasClinicas, boolean isLaudandoCaixa) {
        if (!hasClinicas) {
            Intent stepsIntent = new Intent(LoginActivity.this, HoldStepsActivity.class);
            stepsIntent.putExtra("LAYOUT_KEY", R.layout.step_cadastro_clinica);
            startActivity(stepsIntent);
        } else {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
    }
    @Override
    public Activity context() {
        return this;
    }


    /**
     * Building the object does all the work: it fills the login JSON body (crm, estado_id, senha,
     * the android flag, an empty pushToken and the app version) and sends it as a POST. The reply
     * goes to a ResultClassCustom listener.
     */
    private class PostLogin {

        public PostLogin(String crm, String estado, String senha) throws JSONException {


            JSONObject arg = new JSONObject();

            arg.put("crm", crm);
            arg.put("estado_id", estado);
            arg.put("senha", senha);
            arg.put("android", "1");
            arg.put("pushToken", "");
            arg.put("version", "1.4.6");

            Post post = new Post(timo.ecocloud.supports.WSConfig.URL_LOGIN);
            post.setBody(arg);

            Request request = new Request(post);
            request.setListener(new ResultClassCustom(LoginActivity.this, R.string.app_name, "Enviando dados...") {
                @Override
                public void onSuccess(JSONObject json, boolean success) throws Exception {
                    if (success) {
                        // getJSONArray throws JSONException when clinicas is missing. An empty
                        // array means no clinics, which later routes the user to clinic
                        // registration.
                        LoginActivity.this.hasClinicas = json.getJSONArray("clinicas").length() > 0;
                        LoginActivity.this.defaults.write("CLINICA_WRITED", LoginActivity.this.hasClinicas);
                        saveData(json);
                    } else {
                        // On failure, the server's message text is shown as a toast and nothing is
                        // stored.
                        String message = json.getString("message");
                        Toast.makeText(LoginActivity.this.getApplication(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            request.execute();
        }
    }
}
