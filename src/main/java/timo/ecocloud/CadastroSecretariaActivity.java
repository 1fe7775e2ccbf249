/*
 * Registers a secretary for a clinic. onCreate binds the three fields and starts
 * GetClinicasDisponivels, passing this activity as its CallBackGetClinicas and the shared clinicas
 * list. When called() runs, the names in that list become a pick-list dialog on the clinic field,
 * and picking one stores that clinic's id in idClinicaSelected. Tapping the finish menu item first
 * checks that no field is empty. It then builds a JSON body with the e-mail, the name, the clinic
 * id and the saved token, and posts it; a successful reply closes the screen.
 */
package timo.ecocloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.interfaces.CallBackGetClinicas;
import timo.ecocloud.pojos.Clinica;
import timo.ecocloud.supports.GetClinicasDisponivels;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class CadastroSecretariaActivity extends AppCompatActivity implements CallBackGetClinicas {

    @BindView(R.id.et_email_secretaria)
    protected EditText getEtEmail;

    @BindView(R.id.et_nome_secretaria)
    protected EditText getEtNome;

    @BindView(R.id.et_clinica_secretaria)
    protected EditText getEtClinica;

    private List<Clinica> clinicas = new ArrayList<>();
    /**
     * Starts at 0 and changes only when a clinic is picked in the dialog; whatever it holds is
     * sent as clinica_id.
     */
    private Integer idClinicaSelected = 0;

    private static final String URL_CADASTRAR_SECRETARIA = timo.ecocloud.supports.WSConfig.URL_CADASTRAR_SECRETARIA;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_secretaria);

        // Must run after setContentView so the annotated fields are found in the inflated layout;
        // before this they are null.
        ButterKnife.bind(this);

        Utils.setBar(getSupportActionBar(), "Cadastrar secretária");

        // The created object is not kept. Passing this gives the helper its callback target, and
        // clinicas is the same list that called() later reads.
        new GetClinicasDisponivels(this, clinicas, null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finalizar_cadastro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            // Any menu item other than home counts as the finish action. The first empty field,
            // checked in the order e-mail, name, clinic, is named in a toast using its hint with
            // asterisks removed, so a hint of Nome* reads as Campo Nome deve ser preenchido.
            final EditText empty = fieldEmpty();
            if (empty != null) {
                String campo = empty.getHint().toString().replace("*", "");
                Toast.makeText(this, "Campo " + campo + " deve ser preenchido", Toast.LENGTH_SHORT).show();
                // Returning false leaves the form open and sends nothing.
                return false;
            }

            UserDefaults defaults = new UserDefaults(this);

            JSONObject object = new JSONObject();
            try {
                object.put("email", doToValueTyped(getEtEmail));
                object.put("nome", doToValueTyped(getEtNome));
                object.put("clinica_id", idClinicaSelected);
                // If a put throws, the remaining keys are skipped, but the object is still posted
                // with the keys added so far.
                object.put("token", defaults.read("UserTokenTAG"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            storeSecretaria(object);
        }
        return true;
    }

    private EditText fieldEmpty() {

        final EditText[] editTexts = {getEtEmail, getEtNome, getEtClinica};

        for (EditText editText : editTexts) {
            // Empty means zero characters, so a field holding only spaces passes.
            if (doToValueTyped(editText).equals("")) {
                return editText;
            }
        }
        return null;
    }

    private String doToValueTyped(final EditText editText) {
        return editText.getText().toString();
    }


    private void storeSecretaria(final JSONObject object) {

        Post post = new Post(URL_CADASTRAR_SECRETARIA);
        post.setBody(object);

        Request request = new Request(post);

        // On a successful reply the activity closes; otherwise it stays open with the entered data
        // so the user can correct it and resend.
        request.setListener(new ResultClassCustom(this, R.string.app_name, "Salvando dados...") {
            @Override
            public void onSuccess(JSONObject json, boolean success) throws Exception {
                if (success) {
                    Toast.makeText(CadastroSecretariaActivity.this, "Secretária salva com sucesso", Toast.LENGTH_LONG).show();
                    CadastroSecretariaActivity.this.finish();
                } else {
                    Toast.makeText(CadastroSecretariaActivity.this, "Não foi possível salvar, verifique os dados e tente novamente", Toast.LENGTH_LONG).show();
                }
            }
        });

        request.execute();
    }

    @Override
    public void setValueRequested(JSONObject object) {

    }

    @Override
    public void called() {
        // Names are copied in list order, so row i in the dialog matches clinicas.get(i).
        int x = 0;
        CharSequence[] items = new CharSequence[clinicas.size()];
        for (Clinica clinica : clinicas) {
            items[x] = clinica.clinica;
            x += 1;
        }
        dialog(getEtClinica, "Selecione a clínica", items);
    }

    private void dialog(final EditText editText, final CharSequence titulo, final CharSequence[] items) {
        // Clears any typed text and replaces the click listener, so repeated calls leave a single
        // listener and the field shows only a chosen clinic.
        editText.setText(null);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(CadastroSecretariaActivity.this);
                builder.setTitle(titulo).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Example: with clinicas holding A (id 7) and then B (id 9), picking the
                        // second row sets idClinicaSelected to 9 and the field text to B.
                        Clinica cli = clinicas.get(i);
                        idClinicaSelected = cli.idClinica;
                        editText.setText(items[i]);
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Hands this activity to callers through the CallBackGetClinicas interface.
     */
    @Override
    public Activity context() {
        return this;
    }
}
