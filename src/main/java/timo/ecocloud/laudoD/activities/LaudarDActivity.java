/*
 * Drives the D report form: it sets the D keys for the shared ActivityLaudar code, builds the
 * tabs, and keeps in the static frases list the ID texts that IDDActivity appends. When the form
 * is rebuilt from storage, setTabsPage reselects the kept pattern phrase and its edited text and
 * restores the last ID text; a report saved with save_type_guardando then skips the form and opens
 * LaudoGeradoDActivity. Generating from the menu joins frases into the ID screen's text, and
 * setLaudoDValues writes the selected pattern and the current ID text back to the keep tables for
 * the next restore.
 */
package timo.ecocloud.laudoD.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import timo.ecocloud.HoldStepsActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityID;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.laudoD.adapters.TabsPageLaudarDAdapter;
import timo.ecocloud.laudoD.dbs.DBHelperDFrases;
import timo.ecocloud.laudoD.dbs.DBHelperDID;
import timo.ecocloud.laudoD.dbs.DBHelperDKeepPadraoFrase;
import timo.ecocloud.supports.LoaderView;
import timo.ecocloud.supports.UserDefaults;

public class LaudarDActivity extends ActivityLaudar {


    public final static String NAME_STATUS_D = "LAUDAR_D";
    public static final String UD_LAUDO_D = "UD_LAUDO_D";

    /**
     * Shared across the D screens: restored and IDDActivity texts pile up here until a generation
     * joins them and replaces the list with a new empty one.
     */
    public static LinkedList<String> frases;

    /**
     * Points the inherited NAME_STATUS and UD_LAUDO at the D values so the shared form code uses D
     * keys, and starts with an empty frases and no etId, so setLaudoDValues stores no ID text left
     * from an earlier screen.
     */
    public LaudarDActivity(){
        NAME_STATUS = LaudarDActivity.NAME_STATUS_D;
        UD_LAUDO = LaudarDActivity.UD_LAUDO_D;

        frases = new LinkedList<String>();
        ActivityID.etId = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserDefaults userDefaults = new UserDefaults(this);
        // The editing tutorial opens only on the first run; the flag is written before starting
        // it, so it never shows again.
        if (!userDefaults.hasKey("EDITAR_FRASE_VIEWED")) {
            userDefaults.write("EDITAR_FRASE_VIEWED", true);

            Intent intent = new Intent(this, HoldStepsActivity.class);
            intent.putExtra("LAYOUT_KEY", R.layout.step_editar_padrao);
            startActivity(intent);
        }
    }

    @Override
    protected void setTabsPage(boolean needGetDb) {
        // With needGetDb the kept data is restored off the main thread before the tabs are built;
        // otherwise the tabs are built at once.
        if (needGetDb){
            new AsyncTask<Void, Void, Void>(){

                private LoaderView loaderView;

                @Override
                protected void onPreExecute() {
                    loaderView = new LoaderView(LaudarDActivity.this, "Recuperando dados, aguarde...");



                    DBHelperKeepLaudosEmAndamento dbHelperKeepLaudosEmAndamento = new DBHelperKeepLaudosEmAndamento(LaudarDActivity.this);
                    ArrayList<HashMap<String, String>> data = dbHelperKeepLaudosEmAndamento.where("laudo_id", "=", laudoId).execute();

                    // Reads the first keep row of this report; a report saved for later hides the
                    // pager now, so the form is not seen before the jump in onPostExecute.
                    String typeSave = data.get(0).get("save_type");
                    if (typeSave.equals("save_type_guardando")){
                        viewPager.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    DBHelperDKeepPadraoFrase dbHelperDKeepPadraoFrase = new DBHelperDKeepPadraoFrase(LaudarDActivity.this);


                    List<HashMap<String, String>> result = dbHelperDKeepPadraoFrase.where("laudo_id", "=", ActivityLaudar.laudoId).execute();
                    // Every kept frase_id is marked selected again in the phrase table.
                    for (HashMap<String, String> keep: result) {

                        DBHelperDFrases dbHelperDFrases = new DBHelperDFrases(LaudarDActivity.this);
                        HashMap<String, String> data = new HashMap<>();
                        data.put("selected", "1");
                        dbHelperDFrases.update(data, keep.get("frase_id"));
                    }

                    // Only the first keep row's edited text is restored, as setLaudoDValues stores
                    // one pattern row per report.
                    if (result.size() > 0){
                        HashMap<String, String> keep = result.get(0);
                        if (keep.get("editada") != null && !keep.get("editada").equals("")) {

                            DBHelperDFrases dbHelperDFrases = new DBHelperDFrases(LaudarDActivity.this);
                            HashMap<String, String> data = new HashMap<>();
                            data.put("edited", "1");
                            data.put("comentario_edited", keep.get("editada"));
                            dbHelperDFrases.update(data, keep.get("frase_id"));

                        }
                    }

                    // The last ID text kept by setLaudoDValues (a row kept without the ID screen has none) goes back to the ID screen
                    String nome = null;
                    for (HashMap<String, String> id : new DBHelperDID(LaudarDActivity.this).where("laudoid", "=", ActivityLaudar.laudoId).execute())
                        if (id.get("nome") != null) nome = id.get("nome");
                    if (nome != null)
                        frases.add(nome);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    // The adapter is built on the main thread, after the database work has
                    // finished.
                    tabsPagerAdapter = new TabsPageLaudarDAdapter(getSupportFragmentManager(), dadosPaciente);
                    LaudarDActivity.this.setTabsPageEnd();

                    loaderView.loaderViewClose();

                    DBHelperKeepLaudosEmAndamento dbHelperKeepLaudos = new DBHelperKeepLaudosEmAndamento(LaudarDActivity.this);
                    String saveType = dbHelperKeepLaudos.where("laudo_id", "=", laudoId).execute().get(0).get("save_type");

                    // A report that was saved for later goes straight to the generated report; else the form shows again
                    if (saveType.equals("save_type_guardando")) {
                        // If checkFields fails, the form shows again instead of the report
                        // opening.
                        if (checkFields()) {
                            Intent intent = new Intent(LaudarDActivity.this, LaudoGeradoDActivity.class);

                            DBHelperDFrases dbHelperDFrases = new DBHelperDFrases(LaudarDActivity.this);
                            // Of the selected rows only the first is used; with none, the form
                            // shows again with a message.
                            ArrayList<HashMap<String, String>> padroes = dbHelperDFrases.where("selected", "=", 1).execute();
                            if (padroes.size() == 0) {
                                Toast.makeText(LaudarDActivity.this, "É necessário selecionar um padrão.", Toast.LENGTH_SHORT).show();
                                viewPager.setVisibility(View.VISIBLE);
                                return;
                            }
                            HashMap<String, String> padrao = padroes.get(0);


                            // The edited text replaces the stored comment only when edited is 1.
                            intent.putExtra("comentarios", padrao.get("edited").equals("1") ? padrao.get("comentario_edited") : padrao.get("comentario"));
                            // Joins the ID texts, adding a newline after each non-empty text that
                            // lacks one: the texts "a", "b\n" and "" give "a\nb\n".
                            StringBuilder sb = new StringBuilder();
                            for (String fraseAtual :
                                    frases) {
                                sb.append(fraseAtual);
                                if (fraseAtual.length() > 0) {
                                    if (fraseAtual.charAt(fraseAtual.length() - 1) != '\n')
                                        sb.append('\n');
                                }
                            }

                            // Emptied after joining, so the same texts are not handed on twice.
                            frases = new LinkedList<>();
                            intent.putExtra("idText", sb.toString());
                            intent.putExtra("dadosPaciente", dadosPaciente.toString());

                            startActivityForResult(intent, 1);
                        } else
                            viewPager.setVisibility(View.VISIBLE);
                    }
                }
            }.execute();
        } else {
            tabsPagerAdapter = new TabsPageLaudarDAdapter(getSupportFragmentManager(), dadosPaciente);
            LaudarDActivity.this.setTabsPageEnd();
        }
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // The pager may have been hidden for a report saved for later; coming back from the
        // generated report shows the form again.
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            case R.id.action_gerar_laudo:
                // Sends the first selected pattern's comment and the joined frases to IDDActivity
                // as comentariosId, the key its onCreate reads; returns false, with a message,
                // when no pattern is selected.
                if (checkFields()) {
                    Intent intent = new Intent(this, IDDActivity.class);
                    DBHelperDFrases dbHelperDFrases = new DBHelperDFrases(this);
                    ArrayList<HashMap<String, String>> frasesSelected = dbHelperDFrases.where("selected", "=", 1).execute();
                    if (frasesSelected.size() == 0) {
                        Toast.makeText(this, "É necessário selecionar um padrão.", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    HashMap<String, String> comentarios = frasesSelected.get(0);

                    intent.putExtra("comentarios", comentarios.get("edited").equals("1") ? comentarios.get("comentario_edited") : comentarios.get("comentario"));

                    StringBuilder sb = new StringBuilder();
                    for (String fraseAtual :
                            frases) {
                        sb.append(fraseAtual);
                        if (fraseAtual.length() > 0) {
                            if (fraseAtual.charAt(fraseAtual.length() - 1) != '\n')
                                sb.append('\n');
                        }
                    }

                    frases = new LinkedList<>();
                    intent.putExtra("comentariosId", sb.toString());
                    intent.putExtra("dadosPaciente", dadosPaciente.toString());

                    startActivityForResult(intent, GO_TO_LAUDO_ID);
                }
                return true;

                case android.R.id.home:
                    onBackPressed();
                    return true;
        }
        return false;
    }

    @Override
    public void clearKeepersTable() {
        clearKeepersTable(this);
    }

    /** Clears the model's keep table of the report laudoId (the form and its preview alike). */
    public static void clearKeepersTable(Context context) {
        DBHelperDKeepPadraoFrase dbHelperDKeepPadraoFrase = new DBHelperDKeepPadraoFrase(context);
        dbHelperDKeepPadraoFrase.setPrimaryKey("laudo_id");
        dbHelperDKeepPadraoFrase.destroy(laudoId);
    }

    @Override
    public void onClickYes() {
        // Runs the shared confirm step, then closes the form.
        super.onClickYes();
        finish();
    }

    /**
     * Stores the selected pattern and the ID text for this report before the form closes, so a
     * later setTabsPage restore can find them.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        setLaudoDValues(this);
        finish();
    }

    /**
     * Does nothing unless a phrase is selected. The keep row for laudoId is deleted and stored
     * anew with the first selected row's frase_condicao_id, plus its edited text when edited is 1,
     * so each report keeps a single pattern row.
     */
    public static void setLaudoDValues(Activity context){
        DBHelperDFrases dbHelperDFrases = new DBHelperDFrases(context);
        ArrayList<HashMap<String, String>> frasesSelected = dbHelperDFrases.where("selected", "=", 1).execute();
        if (frasesSelected.size() > 0){
            DBHelperDKeepPadraoFrase dbHelperDKeepPadraoFrase = new DBHelperDKeepPadraoFrase(context);
            dbHelperDKeepPadraoFrase.setPrimaryKey("laudo_id");
            dbHelperDKeepPadraoFrase.destroy(laudoId);
            HashMap<String, String> padraoSelected = frasesSelected.get(0);
            HashMap<String, String> keepData = new HashMap<>();
            keepData.put("frase_id", padraoSelected.get("frase_condicao_id"));
            if (padraoSelected.get("edited").equals("1"))
                keepData.put("editada", padraoSelected.get("comentario_edited"));
            keepData.put("laudo_id", laudoId);
            new DBHelperDKeepPadraoFrase(context).storeEach(keepData);



            // An ID row is added on each call without removing earlier ones, which is why the
            // restore takes the last row that has a nome; when etId is null the row has no nome.
            DBHelperDID dbHelperDID = new DBHelperDID(context);
            HashMap<String, String> idData = new HashMap<>();
            idData.put("laudoid", laudoId);
            if (ActivityID.etId != null)
                idData.put("nome", ActivityID.etId.getText().toString());
            dbHelperDID.storeEach(idData);
        }

    }
}
