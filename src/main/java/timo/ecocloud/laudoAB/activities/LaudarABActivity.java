/*
 * Runs the editing screen of an AB report: it builds the tab pager, and when a kept report is
 * reopened it first copies that report's saved rows back into the working valve, pericardium and
 * function tables and into the UD_LAUDO_AB preferences. setLaudABValues does the reverse, turning
 * the selected working rows, the shared observation list in TabsPagerLaudarABAdapter.observacoes
 * and the preference flags into keep rows tagged with laudoId. Both directions must agree on
 * column names and on the selected codes: "1" marks ordinary choices and "2" marks the function
 * flags with ids 1 to 4. Generating opens LaudoGeradoAActivity or LaudoGeradoBActivity according
 * to the LaudoVersionTAG preference, and a kept report that passes checkFields skips the form and
 * opens the generated report directly.
 */
package timo.ecocloud.laudoAB.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import timo.ecocloud.R;
import timo.ecocloud.commons.activities.ActivityLaudar;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.commons.dbs.DBHelperKeepComentariosObservacoes;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.commons.dbs.DBHelperKeepMedidas;
import timo.ecocloud.laudoAB.adapters.CustomFuncaoAdapter;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepFrasesAdicionaisValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepFuncao;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABKeepValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperABPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.laudoAB.dbs.DBHelperMedidas;
import timo.ecocloud.supports.LoaderView;
import timo.ecocloud.supports.UserDefaults;

/**
 * Extends ActivityLaudar. The constructor puts the AB names into the inherited NAME_STATUS and
 * UD_LAUDO fields, so they hold these values before any lifecycle callback runs.
 */
public class LaudarABActivity extends ActivityLaudar{

    public static final String NAME_STATUS_AB = "LAUDAR_AB";
    /**
     * Name of the preference store that holds the AB function flags and the valve history sets.
     * The restore task and setLaudABValues both open UserDefaults with it, while LaudoVersionTAG
     * is read from the store opened without a name.
     */
    public static final String UD_LAUDO_AB = "UD_LAUDO_AB";
    /**
     * Static, so each constructor call replaces the list for every reader in the process.
     */
    public static LinkedList<String> frases;

    public LaudarABActivity() {

        NAME_STATUS = NAME_STATUS_AB;
        UD_LAUDO = UD_LAUDO_AB;
        frases = new LinkedList<String>();

    }

    @Override
    protected void setTabsPage(boolean recoveringData) throws JSONException {

        // A fresh report builds the tabs at once. A resumed report goes through the background
        // task below, so the working tables are refilled before the adapter is created.
        if( !recoveringData ) {

            tabsPagerAdapter = new TabsPagerLaudarABAdapter(LaudarABActivity.this, getSupportFragmentManager(), this.dadosPaciente);

            setTabsPageEnd();

            // Only version 1 adds the default observations here. Other versions start without
            // them.
            Integer version = (Integer) new UserDefaults(LaudarABActivity.this).read("LaudoVersionTAG");

            if( version == 1 ) {

                try {

                    // Appends to TabsPagerLaudarABAdapter.observacoes, so it must run after the
                    // adapter above has been created.
                    setObservacoesPadroes();

                }

                catch (JSONException e) {

                    // A JSON failure is only logged. The form still opens, possibly without one or
                    // both default observations.
                    e.printStackTrace();

                }

            }

        }

        else {

            // The task's result is the rebuilt observation list, in which each element is a
            // one-entry map from an observation key to its Observacoes.
            new AsyncTask<Void, Void, LinkedList<HashMap<String, AdapterObservacao.Observacoes>>>() {

                LoaderView loaderView;

                @Override
                protected void onPreExecute() {

                    loaderView = new LoaderView(LaudarABActivity.this, "Recuperando dados, aguarde...");

                    // Takes the first keep row for laudoId with get(0). A report saved as
                    // save_type_guardando hides the pager, so the form does not show while
                    // onPostExecute may still jump to the generated report.
                    final List<HashMap<String, String>> laudos = new DBHelperKeepLaudosEmAndamento(LaudarABActivity.this).where("laudo_id", "=", laudoId).execute();

                    String saveType = laudos.get(0).get("save_type");

                    if( saveType.equals("save_type_guardando") ) {

                        viewPager.setVisibility(View.INVISIBLE);

                    }


                }

                @Override
                protected LinkedList<HashMap<String, AdapterObservacao.Observacoes>> doInBackground(Void... voids) {

                    // Each saved valve row marks its phrase as selected again in the working
                    // table. It restores the edited flag, value, unit and order that
                    // setLaudABValues stored.
                    final ArrayList<HashMap<String, String>> frases_valva = new DBHelperABKeepValvas(LaudarABActivity.this).where("laudo_id", "=", laudoId).execute();

                    for(HashMap<String, String> frasesValvas : frases_valva) {

                        final DBHelperABValvas dbHelperValvas = new DBHelperABValvas(LaudarABActivity.this);

                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("selected", "1");
                        values.put("edited", frasesValvas.get("edited"));
                        values.put("unidade_medida_valva", frasesValvas.get("unidade_medida_valva"));
                        values.put("valor_valva", frasesValvas.get("valor_valva"));
                        values.put("ordem", frasesValvas.get("ordem"));

                        // id_frase holds the situacao_atributo_id that setLaudABValues saved, so
                        // the update targets the same working phrase.
                        dbHelperValvas.update(values, frasesValvas.get("id_frase"));

                    }

                    // Pericardium keep rows carry only the phrase id, so restoring them sets
                    // selected and nothing else.
                    final ArrayList<HashMap<String, String>> frasesPericardio = new DBHelperABKeepPericardio(LaudarABActivity.this).where("laudo_id", "=", laudoId).execute();

                    for(HashMap<String, String> frasePericardio : frasesPericardio) {

                        final DBHelperABPericardio dbHelperABPericardio = new DBHelperABPericardio(LaudarABActivity.this);

                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("selected", "1");

                        dbHelperABPericardio.update(values, frasePericardio.get("frase_id"));

                    }

                    final DBHelperABKeepFuncao dbHelperABKeepFuncao = new DBHelperABKeepFuncao(LaudarABActivity.this);

                    // Rows with selected 2 are the function flags written by setLaudABValues, not
                    // phrases. They are excluded here and read separately below.
                    final ArrayList<HashMap<String, String>> frasesFuncoes = dbHelperABKeepFuncao.where("laudo_id", "=", laudoId, "AND").where("selected", "!=", "2").execute();

                    for(HashMap<String, String> frasesFuncao : frasesFuncoes) {

                        final DBHelperABFuncoes dbHelperABFuncoes = new DBHelperABFuncoes(LaudarABActivity.this);

                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put("selected", "1");
                        // Column names cross over: the keep table stores unit in
                        // unidade_medida_valva and value in valor_valva. For example, a saved
                        // valor_valva of 55 comes back as value 55.
                        values.put("unit", frasesFuncao.get("unidade_medida_valva"));
                        values.put("value", frasesFuncao.get("valor_valva"));
                        values.put("ordem", frasesFuncao.get("ordem"));

                        dbHelperABFuncoes.update(values, frasesFuncao.get("id_frase"));

                    }

                    // Second query on the same helper. For these flag rows, the id column says
                    // which preference to restore.
                    final ArrayList<HashMap<String, String>> funcaoSelected = dbHelperABKeepFuncao.where("laudo_id", "=", laudoId, "AND").where("selected", "=", "2").execute();

                    final UserDefaults ud = new UserDefaults(LaudarABActivity.this, UD_LAUDO_AB);

                    for(HashMap<String, String> funcaoSelect : funcaoSelected) {

                        // Ids 1 to 4 match the storeEach calls in setLaudABValues. Ids 1 and 3 are
                        // boolean flags, 2 and 4 carry their text in unidade_medida_valva, and any
                        // other id is ignored.
                        switch (funcaoSelect.get("id")) {

                            case "1":

                                ud.write("LAUDO_FUNCAO_CALCULO", true);

                                break;

                            case "2":

                                ud.write("LAUDO_AB_FUNCAO_DIASTOLICA", funcaoSelect.get("unidade_medida_valva"));

                                break;

                            case "3":

                                ud.write("LAUDO_AB_CONTRATILIDADE_SEGMENTAR", true);

                                break;

                            case "4":

                                ud.write("LAUDO_ID_VALUE", funcaoSelect.get("unidade_medida_valva"));

                                break;

                        }

                    }

                    // The four history sets are emptied first, so sets left over from another
                    // report do not merge into this one. The next loop then refills them.
                    String [] st = new String[4];
                    st[0] = "MITRAL_TEMP_HISTORY_SENTENCES";
                    st[1] = "TRICÚSPIDE_TEMP_HISTORY_SENTENCES";
                    st[2] = "AÓRTICA_TEMP_HISTORY_SENTENCES";
                    st[3] = "PULMONAR_TEMP_HISTORY_SENTENCES";

                    for( String key : st )
                        ud.write(key, new HashSet<String>());

                    final ArrayList<HashMap<String, String>> frasesAdicionais = new DBHelperABKeepFrasesAdicionaisValvas(LaudarABActivity.this).where("laudo_id", "=", laudoId).execute();

                    for(HashMap<String, String> frasesAdicional : frasesAdicionais) {

                        String key = frasesAdicional.get("key");

                        // Keys come from rows written by setLaudABValues, which only uses these
                        // four names, so each read returns a set written just above. Adding a
                        // value that is already there changes nothing.
                        Set<String> historyValvas = (Set<String>) ud.read(key);

                        historyValvas.add(frasesAdicional.get("valor"));

                        ud.write(key, historyValvas);

                    }

                    // Sorted by ordem ascending, so the list comes back in the order
                    // setLaudABValues numbered from 0.
                    final ArrayList<HashMap<String, String>> observacoes = new DBHelperKeepComentariosObservacoes(LaudarABActivity.this).where("laudo_id", "=", laudoId).order("ordem", "asc").execute();

                    final LinkedList<HashMap<String, AdapterObservacao.Observacoes>> observacoesLinkedList = new LinkedList<>();

                    for(HashMap<String, String> observacao : observacoes) {

                        final HashMap<String, AdapterObservacao.Observacoes> observacoesHashMap = new HashMap<>();

                        // showing is stored as "1" or "0", and only "1" gives true. The id text is
                        // parsed back to the int that String.valueOf wrote when saving.
                        observacoesHashMap.put(observacao.get("key"), new AdapterObservacao.Observacoes(Integer.parseInt(observacao.get("id")),
                                observacao.get("key"),
                                observacao.get("value"),
                                observacao.get("showing").equals("1"),
                                observacao.get("number"),
                                observacao.get("unit")
                                ));

                        observacoesLinkedList.add(observacoesHashMap);

                    }

                    return observacoesLinkedList;

                }

                @Override
                protected void onPostExecute(LinkedList<HashMap<String, AdapterObservacao.Observacoes>> observacoesLinkedList) {

                    // Runs on the main thread after the working tables and preferences are
                    // restored, so the tabs are built from restored data. The static list is
                    // replaced right after the adapter is built.
                    tabsPagerAdapter = new TabsPagerLaudarABAdapter(LaudarABActivity.this, getSupportFragmentManager(), dadosPaciente);

                    TabsPagerLaudarABAdapter.observacoes = observacoesLinkedList;

                    setTabsPageEnd();

                    loaderView.loaderViewClose();

                    // save_type is queried again here rather than carried over from onPreExecute.
                    final List<HashMap<String, String>> laudos = new DBHelperKeepLaudosEmAndamento(LaudarABActivity.this).where("laudo_id", "=", laudoId).execute();

                    String saveType = laudos.get(0).get("save_type");

                    // Um laudo guardado já foi gerado, portanto já passou pela impressão diagnóstica
                    if( saveType.equals("save_type_guardando") )
                        TabsPagerLaudarABAdapter.isAccessID = true;

                    // A kept report that passes checkFields opens the generated report straight
                    // away. If it fails, the else branch shows the hidden form so it can be
                    // completed.
                    if( saveType.equals("save_type_guardando") && checkFields() ) {

                        Integer version = (Integer) new UserDefaults(LaudarABActivity.this).read("LaudoVersionTAG");

                        Intent intent = new Intent();

                        // Version 1 opens the A screen and version 2 the B screen. Any other value
                        // leaves the Intent created above with no target.
                        if (version == 1)

                            intent = new Intent(LaudarABActivity.this, LaudoGeradoAActivity.class);

                        else if( version == 2 )

                            intent = new Intent(LaudarABActivity.this, LaudoGeradoBActivity.class);

                        // Forwards the dadosPaciente string from this activity's own extras.
                        intent.putExtra("dadosPaciente", getIntent().getExtras().getString("dadosPaciente") );

                        // Request code 1. When the user comes back, onRestart makes the pager
                        // visible again.
                        startActivityForResult(intent, 1);

                    }

                    // otherwise the form stays, shown again (onPreExecute hid it for a kept report)
                    else

                        viewPager.setVisibility(View.VISIBLE);

                }

            }.execute();

        }

    }

    /**
     * Shows the pager again whenever another activity, such as the generated report, is left,
     * because the kept-report path may have hidden it in onPreExecute.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        viewPager.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_gerar_laudo:

                // When checkFields fails, nothing opens, but the item is still consumed by
                // returning true.
                if( checkFields() ) {

                    Integer version = (Integer) new UserDefaults(LaudarABActivity.this).read("LaudoVersionTAG");

                    Intent intent = new Intent();

                    // Same version choice as in the restore task: 1 opens A, 2 opens B.
                    if (version == 1)

                        intent = new Intent(LaudarABActivity.this, LaudoGeradoAActivity.class);

                    else if( version == 2 )

                        intent = new Intent(LaudarABActivity.this, LaudoGeradoBActivity.class);

                    intent.putExtra("dadosPaciente", getIntent().getExtras().getString("dadosPaciente") );

                    startActivityForResult(intent, 1);

                }

                return true;

            case android.R.id.home:

                // The home arrow behaves like the back button.
                onBackPressed();

                return true;

            default:

                return false;

        }

    }

    /**
     * The contractility step can throw JSONException, which setTabsPage logs. In that case the
     * measure observation is never added.
     */
    private void setObservacoesPadroes() throws JSONException {

        /*

        Setando contratilidade Ventricular

         */

        CustomFuncaoAdapter.Funcao.setContratilidadeVentricularToObs(false, LaudarABActivity.this);

        /*

        Seta a observacao de indice de massa
        (medida de id 13)

         */

        setIndiceMassa(LaudarABActivity.this, "13");

    }

    /**
     * Reads the first row returned for the measure id, taking the id from MEDIDA_ID and the
     * observation and printed phrases from their columns.
     */
    private void setIndiceMassa(Context context, String idIndiceMassa) {

        HashMap<String, String> hashMap = new DBHelperMedidas(context).getMedidaWithId(idIndiceMassa).get(0);

        String fraseObs = hashMap.get("MEDIDA_FRASE_OBS").toString();
        String fraseImpresso = hashMap.get("MEDIDA_FRASE_IMPRESSO").toString();

        int id = Integer.parseInt(hashMap.get("MEDIDA_ID").toString());

        final HashMap<String, AdapterObservacao.Observacoes> indiceMassa = new HashMap<String, AdapterObservacao.Observacoes>();

        AdapterObservacao.Observacoes observacoes = new AdapterObservacao.Observacoes(
                id,
                fraseObs,
                fraseImpresso
        );

        // Keyed by the observation phrase, giving the same one-entry map shape as the restored
        // list.
        indiceMassa.put(fraseObs, observacoes);

        // A measure with an empty observation phrase adds nothing to the list.
        if( !"".equals(fraseObs) ) {

            TabsPagerLaudarABAdapter.observacoes.add(indiceMassa);

        }

    }

    /**
     * Delegates to the static form, which needs only a Context.
     */
    @Override
    public void clearKeepersTable() {
        clearKeepersTable(this);
    }

    /** Clears the model's keep tables of the report laudoId (the form and its previews alike). */
    public static void clearKeepersTable(Context context) {

        // laudoId is read as a static field here, so the report cleared is whichever id that field
        // holds at call time. Each helper is switched to laudo_id as its key before destroy, so
        // the call is matched on the report id.
        final DBHelperABKeepFrasesAdicionaisValvas dbHelperABKeepFrasesAdicionaisValvas = new DBHelperABKeepFrasesAdicionaisValvas(context);
        dbHelperABKeepFrasesAdicionaisValvas.setPrimaryKey("laudo_id");
        dbHelperABKeepFrasesAdicionaisValvas.destroy(laudoId);

        final DBHelperABKeepFuncao dbHelperABKeepFuncao = new DBHelperABKeepFuncao(context);
        dbHelperABKeepFuncao.setPrimaryKey("laudo_id");
        dbHelperABKeepFuncao.destroy(laudoId);

        final DBHelperABKeepPericardio dbHelperABKeepPericardio = new DBHelperABKeepPericardio(context);
        dbHelperABKeepPericardio.setPrimaryKey("laudo_id");
        dbHelperABKeepPericardio.destroy(laudoId);

        final DBHelperABKeepValvas dbHelperABKeepValvas = new DBHelperABKeepValvas(context);
        dbHelperABKeepValvas.setPrimaryKey("laudo_id");
        dbHelperABKeepValvas.destroy(laudoId);

    }

    /**
     * After the base handling, closes the screen without copying the form into the keep tables.
     */
    @Override
    public void onClickYes() {

        super.onClickYes();

        finish();

    }

    /**
     * The dialog choice that saves: the form state is copied into the keep tables before the
     * screen finishes.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        super.onClick(dialogInterface, i);

        setLaudABValues(this);

        finish();

    }

    /**
     * Each section reads a working table or preference and turns it into rows tagged with laudoId.
     * The restore task in setTabsPage reads these same rows back, so column names here and there
     * must stay paired.
     */
    public static void setLaudABValues(Activity activity) {

        /*

        Guarda as frases de valvas selecionadas
        no laudo em andamento

         */

        final ArrayList<HashMap<String, String>> frases_valva = new DBHelperABValvas(activity).where("selected", "=", "1").execute();

        final DBHelperABKeepValvas dbHelperValvas = new DBHelperABKeepValvas(activity);

        List<HashMap<String, String>> frasesAInsert = new ArrayList<HashMap<String, String>>();

        for( HashMap<String, String> frase : frases_valva ) {

            HashMap<String, String> hashMap = new HashMap<>();
            // The phrase id comes from situacao_atributo_id. The restore task later updates the
            // working valve table with it.
            hashMap.put("id_frase", frase.get("situacao_atributo_id"));
            hashMap.put("laudo_id", laudoId);
            hashMap.put("edited", frase.get("edited"));
            hashMap.put("valor_valva", frase.get("valor_valva"));
            hashMap.put("unidade_medida_valva", frase.get("unidade_medida_valva"));
            hashMap.put("ordem", frase.get("ordem"));

            frasesAInsert.add(hashMap);

        }

        dbHelperValvas.store(frasesAInsert);

        final DBHelperKeepComentariosObservacoes dbHelperKeepComentariosObservacoes = new DBHelperKeepComentariosObservacoes(activity);

        // Reads the live static list shared with the tabs, so the saved order is the list's
        // current order.
        final LinkedList<HashMap<String, AdapterObservacao.Observacoes>> observacoesLinkedList = TabsPagerLaudarABAdapter.observacoes;

        List<HashMap<String, String>> observacoesInserts = new ArrayList<HashMap<String, String>>();

        int ordem = 0;

        // ordem counts maps from 0; for example, the third observation is stored with ordem 2,
        // which the restore query sorts on.
        for(HashMap<String, AdapterObservacao.Observacoes> observacoesHashMap : observacoesLinkedList) {

            HashMap<String, String> observacaoInsert = new HashMap<>();

            // Each map normally holds one entry. If it held more, later entries would overwrite
            // the same columns of the single row built for it.
            for( AdapterObservacao.Observacoes observacoesValues : observacoesHashMap.values() ) {

                observacaoInsert.put("id", String.valueOf(observacoesValues.id));
                // The key column is taken from the value field and the value column from fraseId.
                // Restore passes them back as the second and third constructor arguments.
                observacaoInsert.put("key", observacoesValues.value);
                observacaoInsert.put("value", observacoesValues.fraseId);
                observacaoInsert.put("showing", observacoesValues.isShow ? "1" : "0");
                observacaoInsert.put("ordem", String.valueOf(ordem));
                observacaoInsert.put("laudo_id", laudoId);
                observacaoInsert.put("number", observacoesValues.number);
                observacaoInsert.put("unit", observacoesValues.unit);

            }

            observacoesInserts.add(observacaoInsert);

            ordem++;

        }

        dbHelperKeepComentariosObservacoes.store(observacoesInserts);

        final UserDefaults ud = new UserDefaults(activity, UD_LAUDO_AB);

        String[] st = new String[4];
        st[0] = "MITRAL_TEMP_HISTORY_SENTENCES";
        st[1] = "TRICÚSPIDE_TEMP_HISTORY_SENTENCES";
        st[2] = "AÓRTICA_TEMP_HISTORY_SENTENCES";
        st[3] = "PULMONAR_TEMP_HISTORY_SENTENCES";

        // Only keys present in the store are written, one row per set element. The set's iteration
        // order decides the row order.
        for (String key : st) {

            if( ud.hasKey(key) ) {

                Set<String> historyValvas = (Set<String>) ud.read(key);

                DBHelperABKeepFrasesAdicionaisValvas dbHelperABKeepFrasesAdicionaisValvas = new DBHelperABKeepFrasesAdicionaisValvas(activity);

                List<HashMap<String, String>> frases_insert = new ArrayList<HashMap<String, String>>();

                for(String valor : historyValvas) {

                    HashMap<String, String> frase = new HashMap<String, String>();
                    frase.put("laudo_id", laudoId);
                    frase.put("key", key);
                    frase.put("valor", valor);

                    frases_insert.add(frase);

                }

                dbHelperABKeepFrasesAdicionaisValvas.store(frases_insert);

            }

        }

        final ArrayList<HashMap<String, String>> funcoes_select = new DBHelperABFuncoes(activity).where("selected", "=", "1").execute();

        final DBHelperABKeepFuncao dbHelperABKeepFuncao = new DBHelperABKeepFuncao(activity);

        List<HashMap<String, String>> frasesFuncaoAInsert = new ArrayList<HashMap<String, String>>();

        for( HashMap<String, String> frase : funcoes_select ) {

            HashMap<String, String> hashMap = new HashMap<>();
            // Columns cross to the valve-named ones the restore task reads back: value goes into
            // valor_valva and unit into unidade_medida_valva.
            hashMap.put("id_frase", frase.get("frase_funcao_id"));
            hashMap.put("laudo_id", laudoId);
            hashMap.put("valor_valva", frase.get("value"));
            hashMap.put("unidade_medida_valva", frase.get("unit"));
            hashMap.put("ordem", frase.get("ordem"));
            hashMap.put("selected", "1");

            frasesFuncaoAInsert.add(hashMap);

        }

        dbHelperABKeepFuncao.store(frasesFuncaoAInsert);

        // Each of the four function flags is stored as a selected 2 row with a fixed id from 1 to
        // 4, which the switch in the restore task reads back.
        Object funcaoCalculo = ud.read("LAUDO_FUNCAO_CALCULO");

        // A missing flag counts as false. A present one is parsed from its text, so only "true" in
        // any letter case stores the row.
        if( (funcaoCalculo == null) ? false : Boolean.parseBoolean(funcaoCalculo.toString()) ) {

            HashMap<String, String> m = new HashMap<String, String>();
            m.put("selected", "2");
            m.put("id", "1");
            m.put("laudo_id", laudoId);

            final DBHelperABKeepFuncao dbHelperABKeepFuncao2 = new DBHelperABKeepFuncao(activity);

            dbHelperABKeepFuncao2.storeEach(m);

        }

        Object funcaoDistolica = ud.read("LAUDO_AB_FUNCAO_DIASTOLICA");

        // Stored whenever the key has a value, with its text kept in unidade_medida_valva under id
        // 2.
        if( funcaoDistolica != null ) {

            String valor = funcaoDistolica.toString();

            HashMap<String, String> m = new HashMap<String, String>();
            m.put("selected", "2");
            m.put("id", "2");
            m.put("laudo_id", laudoId);
            m.put("unidade_medida_valva", valor);

            final DBHelperABKeepFuncao dbHelperABKeepFuncao2 = new DBHelperABKeepFuncao(activity);

            dbHelperABKeepFuncao2.storeEach(m);

        }

        Object contratilidade = ud.read("LAUDO_AB_CONTRATILIDADE_SEGMENTAR");

        if( (contratilidade == null) ? false : Boolean.parseBoolean(contratilidade.toString()) ) {

            HashMap<String, String> m = new HashMap<String, String>();
            m.put("selected", "2");
            m.put("id", "3");
            m.put("laudo_id", laudoId);

            final DBHelperABKeepFuncao dbHelperABKeepFuncao2 = new DBHelperABKeepFuncao(activity);

            dbHelperABKeepFuncao2.storeEach(m);

        }

        final ArrayList<HashMap<String, String>> pericardio_select = new DBHelperABPericardio(activity).where("selected", "=", "1").execute();

        final DBHelperABKeepPericardio dbHelperABKeepPericardio = new DBHelperABKeepPericardio(activity);

        List<HashMap<String, String>> frasesPericardioAInsert = new ArrayList<HashMap<String, String>>();

        for( HashMap<String, String> frase : pericardio_select ) {

            HashMap<String, String> hashMap = new HashMap<>();
            // frase_id comes from frase_pericardio_id, and the restore task updates the working
            // pericardium table by it.
            hashMap.put("frase_id", frase.get("frase_pericardio_id"));
            hashMap.put("laudo_id", laudoId);

            frasesPericardioAInsert.add(hashMap);

        }

        dbHelperABKeepPericardio.store(frasesPericardioAInsert);

        // Unlike the boolean flags, the key's presence alone decides. Its text goes in
        // unidade_medida_valva under id 4.
        if( ud.hasKey("LAUDO_ID_VALUE") ) {

            final DBHelperABKeepFuncao dbHelperABKeepFuncao2 = new DBHelperABKeepFuncao(activity);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("selected", "2");
            hashMap.put("id", "4");
            hashMap.put("laudo_id", laudoId);
            hashMap.put("unidade_medida_valva", ud.read("LAUDO_ID_VALUE").toString());

            dbHelperABKeepFuncao2.storeEach(hashMap);

        }

        String [] medidas = new String[2];
        medidas[0] = "MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO";
        medidas[1] = "MEDIDAS_KEYUSER_MEDIDAS_VENTRICULO_DIREITO_DILATADO";

        List<HashMap<String, String>> medidasUser = new ArrayList<HashMap<String, String>>();

        // A dilation key is kept only when it is stored and parses as true. It is saved as a
        // selected 1 row naming the key.
        for(String key : medidas) {

            if( ud.hasKey(key) && Boolean.parseBoolean( ud.read(key).toString() ) ) {

                HashMap<String, String> medida = new HashMap<String, String>();
                medida.put("medida_key", key);
                medida.put("selected", "1");
                medida.put("laudo_id", laudoId);

                medidasUser.add(medida);

            }

        }

        final DBHelperKeepMedidas dbHelperKeepMedidas = new DBHelperKeepMedidas(activity);

        // Called even when neither key qualifies, in which case the list is empty.
        dbHelperKeepMedidas.store(medidasUser);

    }

}
