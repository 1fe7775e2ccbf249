/*
 * Lists the scheduled consultations handed in through setConsultas and opens the matching report
 * flow when one is tapped. A consultation with status 1 opens its PDF in a web view when the
 * device is online. Any other status first asks for confirmation and stores the patient name,
 * birthday and date in Hawk for MediaFragment, then goes through openLaudar. openLaudar checks the
 * locally kept in-progress reports: when the matching one used a different model version, it
 * refreshes phrases through GetFrases and resumes in onSuccess; otherwise it calls
 * selectWhichLaudo directly, which resets the model's preferences and tables and then starts the
 * report activity.
 */
package timo.ecocloud.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timo.ecocloud.LaudoGeradoWebViewActivity;
import timo.ecocloud.R;
import timo.ecocloud.adapters.CustomHorariosAdapter;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.interfaces.CallBackGetFrases;
import timo.ecocloud.laudoAB.activities.LaudarABActivity;
import timo.ecocloud.laudoAB.dbs.DBHelperABFuncoes;
import timo.ecocloud.laudoAB.dbs.DBHelperABPericardio;
import timo.ecocloud.laudoAB.dbs.DBHelperABValvas;
import timo.ecocloud.laudoC.activities.LaudarCActivity;
import timo.ecocloud.laudoC.dbs.DBHelperCFrases;
import timo.ecocloud.laudoC.dbs.DBHelperCFrasesCustomizadas;
import timo.ecocloud.laudoD.activities.LaudarDActivity;
import timo.ecocloud.laudoD.dbs.DBHelperDFrases;
import timo.ecocloud.supports.GetFrases;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.SupportPermissions;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class HorariosFragment extends Fragment implements CallBackGetFrases {

    /**
     * Intent extra key that tells the report activity whether this consultation already had an
     * in-progress report in the local store.
     */
    public static final String LAUDANDO_DEPOIS = "LAUDANDO_DEPOIS";

    /**
     * Only stored and returned through getPosition and setPosition; nothing else in this class
     * reads it.
     */
    private int position;

    /**
     * Must be set through setConsultas before onCreateView runs; a null or empty array hides the
     * list and shows the empty-schedule text instead.
     */
    private JSONArray consultas;
    /**
     * Filled in the onPreExecute of whichever AsyncTask selectWhichLaudo runs. execute() calls
     * onPreExecute on the calling thread before returning, so the intent exists by the time extras
     * are added and it is started.
     */
    private Intent intent;
    private SupportPermissions supportPermissions = new SupportPermissions();

    /**
     * Index of the last tapped row, read later by the dialog's confirm button when it calls
     * openLaudar.
     */
    int currentIndex;

    private AlertDialog alerta;

    /**
     * Static so that the row index survives until the GetFrases callback reaches onSuccess, which
     * receives no position; it is shared by every instance of this fragment.
     */
    private static int positionClicked;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_horarios, container, false);
        ListView lv = (ListView) view.findViewById(R.id.horarios_lv);
        final TextView tvNoAgendamentos = (TextView) view.findViewById(R.id.tv_no_agendamentos);

        tvNoAgendamentos.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        // Hawk has to be initialised before the confirm dialog writes the chosen patient into it.
        Hawk.init(getContext())
                .build();

        if (consultas != null && consultas.length() > 0) {

            // Rows of reports started earlier and kept locally; both the adapter and openLaudar
            // use them to tell whether a consultation is being resumed.
            final ArrayList values = new DBHelperKeepLaudosEmAndamento(getActivity()).all();

            final CustomHorariosAdapter customHorariosAdapter = new CustomHorariosAdapter(consultas, getActivity(), values);
            lv.setAdapter(customHorariosAdapter);
            lv.setClickable(true);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    currentIndex = position;

                    try {
                        final JSONObject consulta = consultas.getJSONObject(position);
                        // Status 1 is the case openLaudar treats as an already generated report,
                        // so only the other statuses ask for confirmation first.
                        if(consulta.getInt("status") != 1){

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Aviso");

                            final String patient = consulta.getJSONObject("paciente").getString("nome");
                            final String patientBirthday = consulta.getJSONObject("paciente").getString("nascimento");
                            final String chosenDate = consulta.getString("data");
                            String msg = "Você irá iniciar o laudo do paciente " + patient;

                            builder.setMessage(msg);
                            builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // These three values are the ones MediaFragment reads back to
                                    // look up the patient's media.
                                    Hawk.put(MediaFragment.CHOSEN_PATIENT_NAME, patient);
                                    Hawk.put(MediaFragment.CHOSEN_PATIENT_BIRTHDAY, patientBirthday);
                                    Hawk.put(MediaFragment.CHOSEN_DATE, chosenDate);

                                    openLaudar(currentIndex, values);
                                }
                            });
                            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alerta = builder.create();
                            alerta.show();

                        }
                        else {

                            openLaudar(currentIndex, values);

                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            });

            lv.setVisibility(View.VISIBLE);
            tvNoAgendamentos.setVisibility(View.GONE);

        } else {

            lv.setVisibility(View.GONE);
            tvNoAgendamentos.setVisibility(View.VISIBLE);

        }

        return view;
    }

    /**
     * For status 1, opens the generated PDF only when connected, otherwise shows a toast. For any
     * other status, it looks for the consultation among the kept rows by comparing laudo_id with
     * consulta_id; a match sets laudandoDepois. If that row's modelo_laudo differs from the stored
     * LaudoVersionTAG, opening is deferred to GetFrases. Example: current version 3 and a kept row
     * with modelo_laudo "1" start GetFrases for version 1 and return. A row without modelo_laudo
     * counts as the current version.
     */
    private void openLaudar(final int position, final ArrayList<HashMap<String, String>> values) {

        UserDefaults ud = new UserDefaults(getContext());
        Integer laudoVersion = (Integer) ud.read("LaudoVersionTAG");

        final JSONObject consulta;
        try {

            consulta = consultas.getJSONObject(position);

            if (consulta.getInt("status") == 1) {

                if (Utils.checkIfConnected(getActivity())) {

                    Intent i = new Intent(getActivity(), LaudoGeradoWebViewActivity.class);

                    i.putExtra("CONSULTA_ID", consulta.getString("consulta_id"));
                    i.putExtra("PDF_URL", consulta.getString("pdf"));

                    startActivity(i);

                } else {

                    Toast.makeText(getActivity(), "Você precisar estar online para executar essa ação.", Toast.LENGTH_SHORT).show();

                }

            } else {

                boolean laudandoDepois = false;

                // The user token is only needed when GetFrases has to fetch phrases for another
                // model.
                String token = ud.read("UserTokenTAG").toString();
                int currentVersion = Integer.parseInt(ud.read("LaudoVersionTAG").toString());

                for (HashMap<String, String> data : values) {

                    if (data.get("laudo_id").equals(consulta.getString("consulta_id"))) {

                        laudandoDepois = true;

                        String modelo_laudo = data.get("modelo_laudo");

                        int modeloVersion = currentVersion;

                        if (modelo_laudo != null) {

                            modeloVersion = Integer.parseInt(modelo_laudo);

                        }

                        // Laudo em andamento feito com outro modelo: troca o modelo e atualiza as frases antes de abrir
                        if (modeloVersion != currentVersion) {

                            // Saved before the asynchronous phrase refresh so that onSuccess can
                            // find the same consultation again.
                            HorariosFragment.positionClicked = position;

                            new GetFrases(this, token, modeloVersion, true, "Aguarde, alterando modelo de laudo e atualizando frases", true);

                            // Returning here skips selectWhichLaudo; onSuccess calls it after the
                            // phrases are updated.
                            return;

                        }

                    }

                }

                selectWhichLaudo(ud, laudoVersion, consulta, laudandoDepois);

            }

        } catch (JSONException | InterruptedException | ExecutionException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Records the report start time, then resets state for the model given by laudoVersion.
     * Versions 1 and 2 share the AB preferences and tables, version 3 resets the C phrases, and
     * any other value resets the D phrases. Each branch blocks on get() until its table work
     * finishes. The patient JSON, gender and laudandoDepois then go to the activity class that
     * branch put in the intent field.
     */
    private void selectWhichLaudo(UserDefaults ud, Integer laudoVersion, final JSONObject consulta, boolean laudandoDepois)
            throws InterruptedException, ExecutionException {

        // Start time of the report in milliseconds, kept under DURACAO_LAUDO.
        ud.write("DURACAO_LAUDO", Calendar.getInstance().getTimeInMillis());

        // Each table reset is waited for: the report screen started below reads those tables
        switch (laudoVersion) {

            case 1:

                UserDefaults udLaudoAB = new UserDefaults(getContext(), "UD_LAUDO_AB");
                udLaudoAB.clearAll();

                // A resumed report passes false, so no pericardium row is preselected.
                clearTablesAB(!laudandoDepois);

                // Written after clearAll, because the clear would otherwise remove it; version 2
                // never writes this key.
                udLaudoAB.write("LAUDO_FUNCAO_CALCULO", false);

                break;

            case 2:

                new UserDefaults(getContext(), "UD_LAUDO_AB").clearAll();

                clearTablesAB(!laudandoDepois);

                break;

            case 3:

                new UserDefaults(getContext(), "UD_LAUDO_C").clearAll();

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        intent = new Intent(getActivity(), LaudarCActivity.class);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {

                        DBHelperCFrases dbHelperCFrases = new DBHelperCFrases(getActivity());
                        ArrayList<HashMap<String, String>> listaFrases = dbHelperCFrases.all();

                        // Deselects every C phrase row by its frase_laudo_id.
                        for (HashMap<String, String> frase : listaFrases) {

                            HashMap<String, String> fraseLaudo = new HashMap();
                            fraseLaudo.put("selected", "0");
                            dbHelperCFrases.update(fraseLaudo, frase.get("frase_laudo_id"));

                        }

                        HashMap<String, String> customizada = new HashMap();
                        customizada.put("selected", "0");
                        // Customized phrases are deselected in one update that matches every row
                        // still marked selected = 1.
                        new DBHelperCFrasesCustomizadas(getActivity()).update(customizada, "selected = ?", new String[]{"1"});

                        return null;
                    }

                }.execute().get();

                break;

            default:

                new UserDefaults(getContext(), "UD_LAUDO_D").clearAll();

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        intent = new Intent(getActivity(), LaudarDActivity.class);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {

                        DBHelperDFrases dbHelperDFrases = new DBHelperDFrases(getActivity());
                        ArrayList<HashMap<String, String>> frases = dbHelperDFrases.all();

                        // Besides deselecting each D phrase, it also clears the edited flag and
                        // any edited comment.
                        for (HashMap<String, String> frase : frases) {

                            HashMap<String, String> fraseLaudo = new HashMap();
                            fraseLaudo.put("selected", "0");
                            fraseLaudo.put("edited", "0");
                            fraseLaudo.put("comentario_edited", "");

                            dbHelperDFrases.update(fraseLaudo, frase.get("frase_condicao_id"));

                        }

                        return null;
                    }

                }.execute().get();

                break;

        }

        intent.putExtra("dadosPaciente", consulta.toString());

        try {

            // If the patient lacks "sexo", the exception is only logged, and the activity still
            // starts without the gender being written.
            String gender = (String) consulta.getJSONObject("paciente").get("sexo");
            ud.write(MedidasManager.GENDER, gender);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra(LAUDANDO_DEPOIS, laudandoDepois);
        startActivity(intent);

    }

    /**
     * Resets the AB tables on a background task and blocks until the task is done. Every function
     * row and valve row loses its selection, value and unit. Pericardium rows are all deselected,
     * except that for a new report the first row returned by all() is marked selected. Example:
     * three pericardium rows with laudoNovo true become 1, 0, 0; with laudoNovo false they become
     * 0, 0, 0.
     */
    private void clearTablesAB(final boolean laudoNovo) throws InterruptedException, ExecutionException {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    intent = new Intent(getActivity(), LaudarABActivity.class);
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    DBHelperABFuncoes dbHelperABFuncoes = new DBHelperABFuncoes(getActivity());
                    ArrayList<HashMap<String, String>> funcoes = dbHelperABFuncoes.all();

                    for (HashMap<String, String> funcao : funcoes) {

                        HashMap<String, String> functionLaudo = new HashMap();
                        functionLaudo.put("selected", "0");
                        functionLaudo.put("value", "");
                        functionLaudo.put("unit", "");

                        dbHelperABFuncoes.update(functionLaudo, funcao.get("frase_funcao_id"));

                    }

                    // Counts pericardium rows so that only the first one can receive the default
                    // selection.
                    int count = 0;

                    DBHelperABPericardio dbHelperABPericardio = new DBHelperABPericardio(getActivity());
                    ArrayList<HashMap<String, String>> pericardios = dbHelperABPericardio.all();

                    for (HashMap<String, String> pericardio : pericardios) {

                        HashMap<String, String> pericardioLaudo = new HashMap();
                        pericardioLaudo.put("selected", (count == 0 && laudoNovo) ? "1" : "0");

                        dbHelperABPericardio.update(pericardioLaudo, pericardio.get("frase_pericardio_id"));

                        count++;

                    }

                    DBHelperABValvas dbHelperABValvas = new DBHelperABValvas(getActivity());
                    ArrayList<HashMap<String, String>> valvas = dbHelperABValvas.all();

                    for (HashMap<String, String> valva : valvas) {

                        HashMap<String, String> valvaLaudo = new HashMap();
                        valvaLaudo.put("selected", "0");
                        valvaLaudo.put("valor_valva", "");
                        valvaLaudo.put("unidade_medida_valva", "");

                        dbHelperABValvas.update(valvaLaudo, valva.get("situacao_atributo_id"));

                    }

                    return null;
                }

            }.execute().get();

        }

    /**
     * Permission results are passed on to SupportPermissions together with the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        supportPermissions.onRequestPermissionsResult(requestCode, grantResults);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setConsultas(JSONArray consultas) {
        this.consultas = consultas;
    }

    /**
     * Gives GetFrases the activity it needs as its context.
     */
    @Override
    public Activity context() {
        return getActivity();
    }

    /**
     * GetFrases callback after phrases for the kept report's model are loaded. It reloads the
     * consultation at positionClicked, reads the stored LaudoVersionTAG again, and continues into
     * selectWhichLaudo with the laudandoDepois it receives; hasClinicas is not used.
     */
    @Override
    public void onSuccess(boolean hasClinicas, boolean laudandoDepois) {

        UserDefaults ud = new UserDefaults(getContext());
        Integer laudoVersion = (Integer)ud.read("LaudoVersionTAG");

        try {

            JSONObject consulta = consultas.getJSONObject(positionClicked);

            selectWhichLaudo(ud, laudoVersion, consulta, laudandoDepois);

        } catch (JSONException | InterruptedException | ExecutionException e1) {

            e1.printStackTrace();

        }

    }
}
