/*
 * Screen for adding or editing one phrase in the list that a subclass supplies through getFrases.
 * The caller passes the mode, the original text and its list position as intent extras, and
 * onCreate reads them once. In add mode, saving appends a new entry and also appends the text to a
 * JSON history array in UserDefaults, stored under a key built from ActivityLaudar.UD_LAUDO. In
 * edit mode, saving replaces the entry at the same position and updates its database row through
 * DBHelperABValvas. In add mode only, the menu opens a history screen listing the helper's stored
 * phrases plus that history, and a RESULT_OK from it closes this screen too.
 */
package timo.ecocloud.commons.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

import timo.ecocloud.R;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.supports.CustomSQLiteOpenHelper;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public abstract class ActivityControllerFrase  extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set from the TYPE_CALLED extra; it decides the title, whether the text is prefilled, what
     * saving does and whether the menu is shown.
     */
    protected TypeCalled typeCalled;
    @BindView(R.id.save_frase)
    protected Button save;
    @BindView(R.id.value_frase)
    protected EditText etFrase;

    /**
     * Used only in EDITAR mode: the index of the edited entry in getFrases().
     */
    protected int position;
    /**
     * The original text, which in EDITAR mode is also the key of the entry in its single-entry
     * map.
     */
    protected String frase;

    public static final String TYPE_CALLED = "TYPE_CALLED";
    public static final String FRASE = "FRASE";
    public static final String POSITION = "POSITION";

    public enum TypeCalled{
        ADICIONAR,
        EDITAR
    }

    protected abstract String getTitleAdd();

    protected abstract String getTitleEdit();

    /**
     * List shared with the caller and changed in place by both modes; each element is a map from
     * phrase text to its Observacoes.
     */
    protected abstract LinkedList<HashMap<String, AdapterObservacao.Observacoes>> getFrases();

    protected abstract CustomSQLiteOpenHelper getHelper();

    /**
     * Column name used to take the phrase text out of each row returned by getHelper().all().
     */
    protected abstract String getKeyFrase();

    /**
     * Activity started from the add menu; it receives the phrases under the COMENTARIOS extra.
     */
    public abstract Class<?> getClassAdapter();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controller_frase);
        ButterKnife.bind(this);

        /*
        * Type called recebe o modo em que essa activity está sendo usada, ou seja,
        *   se é edição ou adição
        *
        * */
        Intent i = getIntent();
        // getExtras() must not be null here; a missing POSITION gives 0.
        typeCalled = (TypeCalled) i.getExtras().getSerializable(TYPE_CALLED);
        frase = i.getExtras().getString(FRASE);
        position = i.getExtras().getInt(POSITION);

        save.setOnClickListener(this);

        /*
        * Seta a action bar e, na edição, a frase que foi recebida via Extra da activity chamadora
        * */
        if (typeCalled == TypeCalled.ADICIONAR) {
            Utils.setBar(getSupportActionBar(), getTitleAdd());
        }else if(typeCalled == TypeCalled.EDITAR){
            Utils.setBar(getSupportActionBar(), getTitleEdit());
            this.etFrase.setText(frase);
        }
    }

    @Override
    public void onClick(View v) {
        String etData = this.etFrase.getText().toString();

        if(typeCalled == TypeCalled.ADICIONAR){
            // A new phrase has no stored row yet, so it is created with id -1 and a null third
            // value.
            AdapterObservacao.Observacoes observacoes = new AdapterObservacao.Observacoes(-1, etData, null);
            HashMap<String, AdapterObservacao.Observacoes> hash = new HashMap<>();
            UserDefaults ud = new UserDefaults(this);

            // ActivityHistoricoComentario reads and edits this same key, so each UD_LAUDO value
            // keeps its own history.
            String userKeyComments = "HISTORICO_COMENTARIOS" + ActivityLaudar.UD_LAUDO;
            boolean isContains = ud.hasKey(userKeyComments);

            // Seeding "[]" lets the parse below succeed the first time.
            if(!isContains){
                ud.write(userKeyComments, "[]");
            }

            try {
                // Duplicates are not filtered, so saving the same text twice stores it twice. If
                // parsing fails, the history is left unchanged but the phrase is still added to
                // the list.
                JSONArray json = new JSONArray(ud.read(userKeyComments).toString());
                json.put(etData);
                ud.write(userKeyComments, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            hash.put(etData, observacoes);
            getFrases().add(hash);
        }else if(this.typeCalled == TypeCalled.EDITAR){
            // Removing and reinserting at the same index keeps the order. For example, editing
            // position 2 of [a,b,c,d] takes out c and puts the edited map back at index 2.
            HashMap<String, AdapterObservacao.Observacoes> hash = getFrases().remove(this.position);
            // Precondition: the map at position must contain the original text as a key.
            AdapterObservacao.Observacoes obs = hash.get(this.frase);
            // The old key is dropped before the new one is put, so the map keeps one entry even
            // when the text changed.
            hash.remove(obs.value);
            obs.value = etData;
            hash.put(etData, obs);
            DBHelperABValvas db = new DBHelperABValvas(this);
            HashMap<String, String> values = new HashMap<>();
            values.put("edited", etData);
            // Writes the new text to the "edited" column of the row whose id is obs.id.
            db.update(values, String.valueOf(obs.id));
            getFrases().add(this.position, hash);

        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false hides the menu in edit mode, so the history screen can only be opened
        // while adding.
        if(this.typeCalled == TypeCalled.EDITAR)
            return false;

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_plus, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {
            ArrayList<HashMap<String, String>> all = getHelper().all();
            ArrayList<ActivityHistoricoComentario.Comentario> frases = new ArrayList<>();
            for(HashMap<String, String> frase : all){
                // Phrases from the helper are marked not deletable; history entries below are
                // marked deletable. The history screen shows the delete popup only for deletable
                // entries.
                ActivityHistoricoComentario.Comentario comentario = new ActivityHistoricoComentario.Comentario(frase.get(getKeyFrase()), false);
                frases.add(comentario);
            }

            //Pega os comentários recentes do UserDefaults
            UserDefaults defaults = new UserDefaults(this);

            String userKeyComments = "HISTORICO_COMENTARIOS" + ActivityLaudar.UD_LAUDO;

            if(!defaults.hasKey(userKeyComments))
                defaults.write(userKeyComments, "[]");

            String stringJson = defaults.read(userKeyComments).toString();

            try {
                JSONArray json = new JSONArray(stringJson);
                for(int i = 0; i < json.length(); i++){
                    ActivityHistoricoComentario.Comentario comentario = new ActivityHistoricoComentario.Comentario(json.getString(i), true);
                    frases.add(comentario);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent i = new Intent(this, getClassAdapter());
            i.putParcelableArrayListExtra(ActivityHistoricoComentario.COMENTARIOS, frases);
            // onActivityResult checks only resultCode, not this request code.
            startActivityForResult(i, 1);
            return true;
        }else{
            // Any other item, such as the home button, closes the screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The history screen returns RESULT_OK after inserting a phrase, so this screen closes
            // too and control goes back to the list.
            finish();
        }
    }
}
