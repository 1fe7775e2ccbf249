/*
 * Runs a form that registers a patient consultation: the user picks a clinic, date, time slot,
 * exam type and insurance, enters patient and requesting-doctor data, and submits it as a JSON
 * POST. onCreate hands this activity and the two shared lists to GetClinicasDisponivels.
 * setValueRequested stores the received JSON, and called() then passes it to setInitialValues,
 * which builds the required-field map from its config flags and attaches the picker dialogs and
 * input masks. Choosing a clinic rebuilds the per-weekday slot lists that the calendar and time
 * picker read. Shared state includes clinica, dateSelected, expedientes, nomeHorarios and the
 * static filled/locked flags on CustomMaskEditTextChangedListener.
 */
package timo.ecocloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.roomorama.caldroid.CaldroidFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import dalterel.com.br.httpproject.suport.Post;
import dalterel.com.br.httpproject.suport.Request;

import timo.ecocloud.interfaces.CallBackGetClinicas;
import timo.ecocloud.pojos.Clinica;
import timo.ecocloud.pojos.Medico;
import timo.ecocloud.supports.CaldroidListenerCustom;
import timo.ecocloud.supports.CustomMaskEditTextChangedListener;
import timo.ecocloud.supports.GetClinicasDisponivels;
import timo.ecocloud.supports.ResultClassCustom;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

public class CadastroPacienteActivity extends AppCompatActivity
        implements View.OnClickListener, CallBackGetClinicas {
    /**
     * Tag under which the calendar dialog fragment is shown in the fragment manager.
     */
    private static final String TAG_CALENDAR = "CalendarCadastroPaciente";
    /**
     * Endpoint that storePaciente posts the assembled consultation JSON to.
     */
    private static final String URL_CADASTRAR_CONSULTA = timo.ecocloud.supports.WSConfig.URL_CADASTRAR_CONSULTA;
    /**
     * These same list instances are passed to GetClinicasDisponivels in onCreate and later read by
     * dialog position, so they are kept as fields rather than replaced.
     */
    private List<Medico> medicos = new ArrayList<>();
    private List<Clinica> clinicas = new ArrayList<>();
    /**
     * One entry per clinic schedule entry, read with index DAY_OF_WEEK - 1, so index 0 is Sunday
     * and 6 is Saturday; null until a clinic is picked, which showCalendario checks.
     */
    private List<SpecificExpediente> expedientes;
    /**
     * Maps view ids to required flags; LinkedHashMap keeps insertion order, so recoverData reports
     * the first missing field in the order setInitialValues put them, with CRM and UF appended
     * last.
     */
    private LinkedHashMap<Integer, Boolean> required = new LinkedHashMap<Integer, Boolean>();
    private Clinica clinica;
    /**
     * Set only by the calendar and reset to null when the clinic changes; onClick ignores the
     * new-time button while it is null.
     */
    private Date dateSelected;
    private Integer idClinicaSelected;
    /**
     * Current name watcher, kept so fillFields can remove it before writing the name itself and
     * avoid triggering the change prompt.
     */
    private TextWatcher twNome;
    @BindView(R.id.et_clinica)
    protected EditText getEtClinica;
    @BindView(R.id.et_data_consulta)
    protected EditText getEtDataConsulta;
    @BindView(R.id.et_horario)
    protected EditText getEtHorario;
    @BindView(R.id.et_nome_paciente)
    protected EditText getEtNomePaciente;
    @BindView(R.id.et_email_paciente)
    protected EditText getEtEmailPaciente;
    @BindView(R.id.et_sexo)
    protected EditText getEtSexo;
    @BindView(R.id.et_data_nascimento)
    protected EditText getEtDataNascimento;
    @BindView(R.id.et_peso)
    protected EditText getEtPeso;
    @BindView(R.id.et_altura)
    protected EditText getEtAltura;
    @BindView(R.id.et_cns)
    protected EditText getEtCns;
    @BindView(R.id.et_cpf)
    protected EditText getEtCpf;
    @BindView(R.id.et_tipo_exame)
    protected EditText getEtTipoExame;
    @BindView(R.id.et_convenio)
    protected EditText getEtConvenio;
    @BindView(R.id.et_nome_medico)
    protected EditText getEtNomeMedico;
    @BindView(R.id.et_email_solicitante)
    protected EditText getEtEmailSolicitante;
    @BindView(R.id.et_crm)
    protected EditText getCrmMedico;
    @BindView(R.id.et_uf)
    protected EditText getUfMedico;
    @BindView(R.id.bt_add_horario)
    protected Button getBtNovoHorario;
    @BindView(R.id.bt_add_convenio)
    protected Button getBtNovoConvenio;
    @BindView(R.id.bt_add_medico)
    protected Button getBtNovoMedico;
    /**
     * JSON received through setValueRequested; its "solicitantes" entry is passed to the doctor
     * search screen.
     */
    private JSONObject jsonObject;
    /**
     * Set to the same object as jsonObject by setInitialValues; read by the search launcher that
     * onClick restores.
     */
    private JSONObject jsonData = new JSONObject();
    /**
     * Name text captured on every focus change; restored when the user rejects a name change in
     * the confirmation dialog.
     */
    private String valeuBeforeN = "";
    /**
     * Time slot labels for the selected date; null until a date is picked, then reused when
     * new-time entry is cancelled.
     */
    private CharSequence[] nomeHorarios = null;

    /**
     * Fills the four doctor fields from the search screen's extras. requestCode is not checked,
     * and any result other than RESULT_CANCELED is read as carrying nome, email, crm and uf.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_CANCELED) {
            getEtNomeMedico.setText(data.getExtras().get("nome").toString());
            getEtEmailSolicitante.setText(data.getExtras().get("email").toString());
            getCrmMedico.setText(data.getExtras().get("crm").toString());
            getUfMedico.setText(data.getExtras().get("uf").toString());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_paciente);
        // Views must be bound before setInitialValues or any listener touches them.
        ButterKnife.bind(this);

        Utils.setBar(getSupportActionBar(), "Novo paciente");
        // The helper receives this activity as its CallBackGetClinicas and the two lists it reads
        // from.
        new GetClinicasDisponivels(this, clinicas, medicos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_finalizar_cadastro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes; any other menu item validates the form and, if valid, submits it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {

            // recoverData returns either the first invalid EditText or the finished JSONObject
            // body, and the type tells which.
            Object result = recoverData();
            if (result instanceof EditText) {
                EditText campo = (EditText)result;
                // The hint minus its "*" names the field; the birth date gets " corretamente"
                // because it can also fail on format or age, not only when empty.
                Toast.makeText(this, "Campo " + campo.getHint().toString().replace("*","") +
                        " deve ser preenchido" + (campo.equals(getEtDataNascimento) ? " corretamente":""), Toast.LENGTH_SHORT).show();
                return false;
            }
            JSONObject json = (JSONObject)result;
            storePaciente(json);
        }

        return true;
    }

    /**
     * setInitialValues uses the JSON stored by setValueRequested, so that call must come first or
     * jsonObject is null; JSON errors are only printed, leaving setup unfinished.
     */
    @Override
    public void called() {
        try {
            setInitialValues(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setValueRequested(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Each config.getInt throws JSONException when its key is absent, aborting before listeners,
     * dialogs and masks are attached.
     */
    public void setInitialValues(JSONObject jsonObject) throws JSONException {
        JSONObject config = jsonObject.getJSONObject("config");
        jsonData = jsonObject;
        // Insertion order here is the order recoverData checks fields; a config value of 1 makes a
        // field required and any other value makes it optional.
        required.put(R.id.et_clinica, true);
        required.put(R.id.et_data_consulta, true);
        required.put(R.id.et_horario, true);
        required.put(R.id.et_cns, isRequired(config.getInt("require_cns")));
        required.put(R.id.et_cpf, isRequired(config.getInt("require_cpf")));
        required.put(R.id.et_nome_paciente, true);
        required.put(R.id.et_email_paciente, isRequired(config.getInt("require_email")));
        required.put(R.id.et_sexo, true);
        required.put(R.id.et_data_nascimento, true);
        required.put(R.id.et_peso, true);
        required.put(R.id.et_altura, true);
        required.put(R.id.et_tipo_exame, true);
        required.put(R.id.et_convenio, isRequired(config.getInt("require_convenio")));
        required.put(R.id.et_nome_medico, isRequired(config.getInt("require_medico_solicitante")));
        required.put(R.id.et_email_solicitante, isRequired(config.getInt("require_medico_email_solicitante")));


        // Adds "*" to required hints and strips it from optional ones.
        alterHintFieldsRequired();

        //Implementa o onClickListener nos botões de
        // novo convênio, novo horário e novo médico
        getBtNovoHorario.setOnClickListener(this);
        getBtNovoConvenio.setOnClickListener(this);
        getBtNovoMedico.setOnClickListener(this);


        // Names are taken in list order, so a dialog position maps back to clinicas.get(position).
        CharSequence[] nomes = new CharSequence[clinicas.size()];
        int i = 0;
        for (Clinica c : clinicas) {
            nomes[i] = c.clinica;
            i++;
        }
        // dialog() also clears each field before attaching its picker.
        dialog(getEtClinica, "Selecione a clínica", nomes);
        CharSequence[] generos = new CharSequence[]{"Masculino", "Feminino"};
        dialog(getEtSexo, "Selecione um gênero", generos);
        CharSequence[] strings = new CharSequence[]{"Transtorácico", "Transesofágico",
                "Ecoestresse", "Ecoestresse farmacológico"};
        dialog(getEtTipoExame, "Selecione um tipo", strings);
        // Sorts in place using Medico's own ordering.
        Collections.sort(medicos);
        // Opens the doctor search with the solicitantes JSON; the result arrives in
        // onActivityResult under request code 99.
        getEtNomeMedico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CadastroPacienteActivity.this, SearchSolicitanteActivity.class);
                try {
                    i.putExtra("medicos", jsonObject.get("solicitantes").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivityForResult(i, 99);
            }
        });

        // Masks are attached last, after the fields have their listeners and hints.
        setMasks();
    }

    /**
     * Checks, in order, the required map, doctor name and CRM given together, UF whenever CRM is
     * given, then the birth date; only when all pass does it build the request body.
     */
    private Object recoverData() {
        for (Integer integer : required.keySet()) {
            EditText et = findViewById(integer);
            if (required.get(integer) && et.getText().toString().equals("")) {
                return et;
            }
        }
        // A doctor name with no CRM points the user at the CRM field.
        if (getEtNomeMedico.getText().length() > 0 && getCrmMedico.getText().length() == 0) {
            return getCrmMedico;
        }

        // A CRM with no doctor name points the user at the name field.
        if (getEtNomeMedico.getText().length() == 0 && getCrmMedico.getText().length() > 0) {
            return getEtNomeMedico;
        }

        if (getUfMedico.getText().length() == 0 && getCrmMedico.getText().length() > 0) {
            return getUfMedico;
        }
        // Non-lenient parsing rejects values like "31/02/2000" instead of rolling them into March,
        // so such dates return the birth date field.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        formatter.setLenient(false);
        try {
            // A negative age from Utils.getAge is reported the same way as a parse failure.
            if (Utils.getAge(formatter.parse(getEtDataNascimento.getText().toString())) < 0)
                return getEtDataNascimento;
        } catch (ParseException e) {
            e.printStackTrace();
            return getEtDataNascimento;
        }



        UserDefaults userDefaults = new UserDefaults(this);
        JSONObject json = new JSONObject();
        Calendar cal = Calendar.getInstance();
        // The date field is required and is filled only together with dateSelected, so a form that
        // reaches here has a date.
        cal.setTime(dateSelected);
        // Day 5 with Calendar month 2 gives "05" and "03", and doDateToDB yields "yyyy-03-05" in
        // year-first order.
        String dateConsulta = doDateToDB(formatValue(cal.get(Calendar.DAY_OF_MONTH)),
                formatValue(cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR));
        // "15/03/1980" becomes "15-03-1980"; unlike data_consulta, this stays day-first.
        String dataNascimento = getTextFromET(getEtDataNascimento).replace("/", "-");
        // The masked "HH:mm" time gets ":00" seconds, so "08:20" is sent as "08:20:00".
        String hora = getTextFromET(getEtHorario) + ":00";
        try {
            json.put("clinica_id", idClinicaSelected);
            json.put("data_consulta", dateConsulta);
            json.put("horario_consulta", hora);
            json.put("token", String.valueOf(userDefaults.read("UserTokenTAG")));
            json.put("nome_paciente", getTextFromET(getEtNomePaciente));
            json.put("email_paciente", getTextFromET(getEtEmailPaciente));
            json.put("peso_paciente", getTextFromET(getEtPeso));
            json.put("altura_paciente", getTextFromET(getEtAltura));
            json.put("sexo_paciente", getTextFromET(getEtSexo));
            json.put("nascimento_paciente", dataNascimento);
            json.put("cpf_paciente", getTextFromET(getEtCpf));
            json.put("cns_paciente", getTextFromET(getEtCns));
            json.put("medico_solicitante", getTextFromET(getEtNomeMedico));
            json.put("medico_solicitante_email", getTextFromET(getEtEmailSolicitante));
            json.put("tipo_exame", getTextFromET(getEtTipoExame));
            // The insurance field is sent under the key "tipo".
            json.put("tipo", getTextFromET(getEtConvenio));
            json.put("medico_solicitante_crm", getTextFromET(getCrmMedico));
            json.put("medico_solicitante_uf", getTextFromET(getUfMedico));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Posts the body; the listener receives the app name and "Salvando dados..." text for the
     * wait. On success it closes the form, otherwise it shows the server's "error" text.
     */
    private void storePaciente(JSONObject jsonObject) {
        Post post = new Post(URL_CADASTRAR_CONSULTA);
        post.setBody(jsonObject);
        Request request = new Request(post);
        request.setListener(new ResultClassCustom(this, R.string.app_name, "Salvando dados...") {
            @Override
            public void onSuccess(JSONObject jsonObject, boolean sucess) throws Exception {
                if (sucess) {
                    Toast.makeText(CadastroPacienteActivity.this,
                            "Paciente salvo com sucesso", Toast.LENGTH_LONG).show();
                    CadastroPacienteActivity.this.finish();
                } else {
                    Toast.makeText(CadastroPacienteActivity.this,
                            "Falha ao tentar salvar novo paciente: "
                                    + jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.execute();
    }

    /**
     * Clears the field and replaces its click listener with a list dialog over nomes. A chosen
     * position indexes the matching list, so nomes must follow that list's order.
     */
    private void dialog(final EditText et, final CharSequence titulo, final CharSequence[] nomes) {
        et.setText(null);
        et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CadastroPacienteActivity.this);
                builder.setTitle(titulo)
                        .setItems(nomes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                if (et.equals(getEtClinica)) {
                                    clinica = clinicas.get(position);
                                    // The time slots depend on the clinic's schedule, so the
                                    // previous date is dropped.
                                    dateSelected = null;
                                    idClinicaSelected = clinica.idClinica;

                                    // Removes the old time picker; a new one is installed only
                                    // after a date is chosen in the calendar.
                                    getEtHorario.setOnClickListener(null);
                                    // Sorting before building names keeps positions aligned with
                                    // clinica.convenios, which onClick also rebuilds from.
                                    Collections.sort(clinica.convenios);
                                    createHrConsultas(clinica);
                                    CharSequence[] nomes = new CharSequence[clinica.convenios.size()];
                                    int i = 0;
                                    for (Clinica.Convenio c : clinica.convenios) {
                                        nomes[i] = c.convenio;
                                        i++;
                                    }
                                    dialog(getEtConvenio, "Selecione um convênio", nomes);

                                }

                                // setModeField(false) clears the field and makes it unfocusable;
                                // the choice is written afterwards, at the end of this handler.
                                if (et.equals(getEtHorario) || et.equals(getEtConvenio) || et.equals(getEtNomeMedico)) {
                                    InputMethodManager keyboard =
                                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);
                                    setModeField(false, et);
                                }
                                if (et.equals(getEtNomeMedico)) {
                                    // Indexes medicos by dialog position, so the names shown must
                                    // come from medicos in the same order.
                                    Medico medico = medicos.get(position);
                                    getEtEmailSolicitante.setText(medico.email);
                                    getCrmMedico.setText(medico.crm);
                                    getUfMedico.setText(medico.uf);
                                }
                                // The new choice is already written when this non-blocking prompt
                                // appears. With only two options, "Não" flips the field back, for
                                // example Feminino to Masculino to Feminino.
                                if (et.equals(getEtSexo) &&
                                        !getEtSexo.getText().toString().equals("")) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                                            CadastroPacienteActivity.this);
                                    builder.setTitle(R.string.app_name);
                                    builder.setMessage("Tem certeza que deseja mudar a informação \"Sexo\" do(a) paciente?" +
                                            " Todos os cadastros com esse CPF/CNS serão igualmente alterados. Os laudos" +
                                            " já gerados não sofrerão modificações.");
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Sim",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Clearing the shared flag also stops the name
                                                    // watcher from prompting, while "Não" sets it so
                                                    // name changes are still confirmed.
                                                    CustomMaskEditTextChangedListener.filled = false;
                                                    dialog.cancel();
                                                }
                                            });
                                    builder.setNegativeButton("Não",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    CustomMaskEditTextChangedListener.filled = true;
                                                    if (et.getText().toString().equals("Masculino"))
                                                        et.setText("Feminino");
                                                    else
                                                        et.setText("Masculino");
                                                    dialog.cancel();
                                                }
                                            });
                                    builder.show();
                                }
                                // Runs after the side effects above, so the clearing done by
                                // setModeField does not erase the selection.
                                et.setText(nomes[position]);
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * Clears date and time and rebuilds one slot list per schedule entry. Inactive entries (status
     * 0 or less) get an empty list, which hasExp treats as a closed weekday while keeping later
     * indices aligned.
     */
    private void createHrConsultas(Clinica clinica) {
        getEtDataConsulta.setText(null);
        getEtHorario.setText(null);
        expedientes = new ArrayList<>();
        for (Clinica.Expediente e : clinica.expedientes) {
            if (e.statusExpediente > 0) {
                SpecificExpediente se = new SpecificExpediente();
                se.setHorarios(e.inicioExpediente, e.fimExpediente, e.duracaoExpediente);
                expedientes.add(se);
            } else {
                expedientes.add(new SpecificExpediente());
            }
        }
    }

    /**
     * The CNS and CPF listeners are built with true and pass a JSONObject to result(), which sets
     * the shared locked flag and fills the form. The birth date listener is built with false and
     * only clears locked. Weight and height use plain masks.
     */
    private void setMasks() {
        getEtHorario.addTextChangedListener(new MaskEditTextChangedListener("##:##", getEtHorario));
        getEtCns.addTextChangedListener(new CustomMaskEditTextChangedListener(
                "### #### #### ####", getEtCns, "cns", CadastroPacienteActivity.this,
                true, "Cns", CadastroPacienteActivity.TypeChanged.CNS) {

            @Override
            public void result(JSONObject jsonObject, CadastroPacienteActivity.TypeChanged type) {
                locked = true;
                CadastroPacienteActivity.this.fillFields(jsonObject, type);
            }

        });
        getEtCpf.addTextChangedListener(new CustomMaskEditTextChangedListener(
                "### ### ### ##", getEtCpf, "cpf", CadastroPacienteActivity.this,
                true, "Cpf", CadastroPacienteActivity.TypeChanged.CPF) {

            @Override
            public void result(JSONObject jsonObject, CadastroPacienteActivity.TypeChanged type) {
                locked = true;
                CadastroPacienteActivity.this.fillFields(jsonObject, type);
            }

        });
        getEtDataNascimento.addTextChangedListener(new CustomMaskEditTextChangedListener(
                "##/##/####", getEtDataNascimento, "nascimento_paciente",
                CadastroPacienteActivity.this, false, "Data de nascimento",
                CadastroPacienteActivity.TypeChanged.DN) {

            @Override
            public void result(JSONObject jsonObject, CadastroPacienteActivity.TypeChanged type) {
                locked = false;
            }

        });
        getEtPeso.addTextChangedListener(new MaskEditTextChangedListener("###", getEtPeso));
        getEtAltura.addTextChangedListener(new MaskEditTextChangedListener("#.##", getEtAltura));
        // Fires on both gaining and losing focus, so valeuBeforeN holds the text from the last
        // focus change.
        getEtNomePaciente.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                valeuBeforeN = getEtNomePaciente.getText().toString();
            }
        });

    }

    /**
     * Detaches the name watcher so its own writes do not prompt, clears the patient fields, then
     * fills them from "paciente". A missing key stops at that field, leaving later fields empty,
     * resetting both flags and re-adding the watcher.
     */
    private void fillFields(JSONObject jsonObject, TypeChanged type) {
        if(twNome != null)
            getEtNomePaciente.removeTextChangedListener(twNome);
        try {
            JSONObject jPaciente = jsonObject.getJSONObject("paciente");
            getEtNomePaciente.setText("");
            getEtEmailPaciente.setText("");
            getEtSexo.setText("");
            getEtDataNascimento.setText("");
            getEtPeso.setText("");
            getEtAltura.setText("");
            getEtCns.setText("");
            getEtCpf.setText("");

            getEtNomePaciente.setText(jPaciente.getString("nome"));
            getEtEmailPaciente.setText(jPaciente.getString("email"));
            getEtSexo.setText(jPaciente.getString("sexo"));
            getEtDataNascimento.setText(jPaciente.getString("nascimento"));
            getEtPeso.setText(jPaciente.getString("peso"));
            getEtAltura.setText(jPaciente.getString("altura"));
            getEtCns.setText(jPaciente.getString("cns"));
            getEtCpf.setText(jPaciente.getString("cpf"));
        } catch (JSONException e) {
            e.printStackTrace();
            CustomMaskEditTextChangedListener.filled = false;
            CustomMaskEditTextChangedListener.locked = false;
            setTwNome();
            return;
        }
        // Re-added only after the writes, and filled set to true arms the name-change prompt for
        // the user's next edit.
        setTwNome();
        CustomMaskEditTextChangedListener.filled = true;
        CustomMaskEditTextChangedListener.locked = false;
    }

    /**
     * Stores the new watcher in twNome so the next fillFields can remove exactly this one.
     */
    private void setTwNome(){
        getEtNomePaciente.addTextChangedListener(twNome = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is cleared before the prompt, so the dialog shows once per fill rather
                // than on every keystroke.
                if(CustomMaskEditTextChangedListener.filled) {
                    CustomMaskEditTextChangedListener.filled = false;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            CadastroPacienteActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage("Tem certeza que deseja mudar a informação \"Nome\" do(a) paciente?" +
                            " Todos os cadastros com esse CPF/CNS serão igualmente alterados. Os laudos" +
                            " já gerados não sofrerão modificações.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Sim",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });
                    builder.setNegativeButton("Não",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Restoring the text fires this watcher again, but filled is
                                    // already false, so no second dialog opens; an empty saved
                                    // name is not restored.
                                    if(valeuBeforeN.length() != 0)
                                        getEtNomePaciente.setText(valeuBeforeN);

                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
            }
        });
    }

    /**
     * Idempotent, since "*" is added only when absent, so it can run again whenever CRM or UF
     * change requirement.
     */
    private void alterHintFieldsRequired() {

        for (Integer integer : required.keySet()) {
            EditText et = findViewById(integer);
            String hint = et.getHint().toString();
            if (!required.get(integer)) {
                hint = hint.replace("*", "");
                System.out.println("hint = " + hint);
                et.setHint(hint);
            } else {
                if (!hint.contains("*"))
                    et.setHint(hint + "*");
            }

        }
    }

    /**
     * Zero-pads to two digits: 7 gives "07", 12 gives "12".
     */
    public String formatValue(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    /**
     * DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives the expedientes index; a weekday
     * with no slots counts as closed.
     */
    private boolean hasExp(Calendar c) {
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        return expedientes.get(dayOfWeek - 1).horarios.size() > 0;
    }

    /**
     * Takes day, month and year and returns year-month-day, so ("05", "03", year) gives
     * "year-03-05".
     */
    private String doDateToDB(Object... objects) {
        return objects[2] + "-" + objects[1] + "-" + objects[0];
    }

    /**
     * Toggles each "+" button between free-typing mode and picker mode, keeping the state and the
     * saved hint in the button's tags. The doctor branch runs on every press, marking CRM and UF
     * required and resetting the UF picker, email and CRM before the toggle.
     */
    @Override
    public void onClick(View v) {
        // Only the new time slot depends on the consultation date
        if (dateSelected == null && v.getId() == R.id.bt_add_horario) {
            return;
        }
        EditText et;
        switch (v.getId()) {
            case R.id.bt_add_convenio:
                et = getEtConvenio;
                break;
            case R.id.bt_add_horario:
                et = getEtHorario;
                break;
            default:
                et = getEtNomeMedico;
                required.put(R.id.et_crm, true);
                required.put(R.id.et_uf, true);
                alterHintFieldsRequired();
                CharSequence[] estados = new CharSequence[]{"AC", "AL", "AM", "AP", "BA", "CE", "DF",
                        "ES", "GO", "MA", "MG", "MS", "MT", "PA", "PB", "PE", "PI", "PR", "RJ",
                        "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO"};
                dialog(getUfMedico, "Selecione um estado", estados);
                setCleanField(true, getEtEmailSolicitante);
                setCleanField(true, getCrmMedico);
        }
        // No tag yet counts as false, so the first press enters typing mode.
        Button bt = (Button) v;
        Object tag = bt.getTag(R.string.cad_pac_state);
        if (tag == null || !Boolean.parseBoolean(tag.toString())) {
            bt.setTag(R.string.cad_pac_state, true);
            // Saves the original hint so cancelling can restore it.
            bt.setTag(R.string.cad_pac_hint, et.getHint());
            et.setHint("Insira um novo");
            bt.setText("Cancelar");
            bt.setTextSize(9f);
            // Removes the picker so taps do not open a dialog while the user types.
            et.setOnClickListener(null);
        } else {
            bt.setTag(R.string.cad_pac_state, false);
            et.setHint(bt.getTag(R.string.cad_pac_hint).toString());
            bt.setText("+");
            bt.setTextSize(20f);
            // Cancelling insurance entry rebuilds its picker only once a clinic has been chosen.
            if (clinica != null && et.equals(getEtConvenio)) {
                CharSequence[] nomes;
                nomes = new CharSequence[clinica.convenios.size()];
                int i = 0;
                for (Clinica.Convenio c : clinica.convenios) {
                    nomes[i] = c.convenio;
                    i++;
                }
                dialog(getEtConvenio, "Selecione um convênio", nomes);
            }
            else if(et.equals(getEtNomeMedico)) {
                // Leaving doctor entry makes CRM and UF optional again and restores the search
                // launcher.
                required.put(R.id.et_crm, false);
                required.put(R.id.et_uf, false);
                alterHintFieldsRequired();
                getEtNomeMedico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(CadastroPacienteActivity.this,
                                SearchSolicitanteActivity.class);
                        try {
                            i.putExtra("medicos", jsonData.get("solicitantes").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivityForResult(i, 99);
                    }
                });
            }else if(nomeHorarios != null && et.equals(getEtHorario))
                dialog(getEtHorario, "Selecione um horário", nomeHorarios);
        }

        // In both modes the field is cleared, made editable and focused, and the keyboard is
        // requested.
        setModeField(true, et);
        InputMethodManager keyboard =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);

    }

    private void setModeField(boolean mode, EditText et) {
            // Clearing comes before requestFocus so focus lands on an empty field.
            setCleanField(mode, et);
            et.requestFocus();
    }

    /**
     * true lets the user type with all text selected on focus; false stops the field taking focus
     * or keyboard input.
     */
    private void setCleanField(boolean mode, EditText et) {
        et.setFocusable(mode);
        et.setText(null);
        et.setFocusableInTouchMode(mode);
        et.setSelectAllOnFocus(mode);
    }

    private String getTextFromET(EditText et) {
        return et.getText().toString();
    }

    /**
     * Bound by ButterKnife to taps on the date field, and does nothing until a clinic has built
     * expedientes. A new calendar is created on each tap.
     */
    @OnClick(R.id.et_data_consulta)
    protected void showCalendario() {
        if (expedientes == null) {
            return;
        }
        final CaldroidFragment dialogCaldroidFragment = new CaldroidFragment();

        dialogCaldroidFragment.clearDisableDates();
        dialogCaldroidFragment.setCaldroidListener(new CaldroidListenerCustom(dialogCaldroidFragment) {
            @Override
            public void onSelectDate(Date date, View view) {
                // Stored for recoverData, which sends it as data_consulta.
                dateSelected = date;
                //Coloca a data selecionada no EditText
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                String dateFormatted = formatValue(cal.get(Calendar.DAY_OF_MONTH)) + "/" +
                        formatValue(cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
                getEtDataConsulta.setText(dateFormatted);
                //Recupera o respectivo expediente, de acordo com o dia da semana.
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
                nomeHorarios = new CharSequence[expedientes.get(dayOfWeek).horarios.size()];

                //Cria um vetor CharSequence com os horários recuperados.
                int j = 0;
                for (String horario : expedientes.get(dayOfWeek).horarios) {
                    nomeHorarios[j] = horario;
                    j++;
                }
                //Cria uma Dialog para a escolha do horário
                dialog(getEtHorario, "Selecione um horário", nomeHorarios);

                //Fecha o calendário
                dialogCaldroidFragment.dismiss();

            }

            @Override
            public void onChangeMonth(int month, int year) {
                //Desabilita os dias em que a clínica não possui expediente, no mês
                //corrente que foi alterado.
                Calendar cDate = new GregorianCalendar(year, month - 1, 1);

                ArrayList<Date> lista = new ArrayList<>();
                // Walks the month day by day until MONTH reaches the 1-based value, for example
                // month 3 runs through March and stops in April. For December the year check stops
                // it, since January's MONTH 0 is still below 12.
                while (cDate.get(Calendar.MONTH) < month && cDate.get(Calendar.YEAR) == year) {
                    if (!hasExp(cDate))
                        lista.add(cDate.getTime());
                    cDate.add(Calendar.DAY_OF_MONTH, 1);
                }
                // Replaces the disabled set with this month's closed weekdays.
                dialogCaldroidFragment.setDisableDates(lista);
            }
        });

        Bundle args = new Bundle();
        dialogCaldroidFragment.setArguments(args);
        dialogCaldroidFragment.show(getSupportFragmentManager(), TAG_CALENDAR);
    }

    /**
     * Only 1 marks a field as required.
     */
    private boolean isRequired(int requireFlag) {
        return requireFlag == 1;
    }

    /**
     * Identifies which masked field's listener produced a lookup result.
     */
    public enum TypeChanged {CNS, CPF, DN}

    /**
     * Supplies this activity as the Activity context for CallBackGetClinicas.
     */
    @Override
    public Activity context() {
        return this;
    }

    /**
     * Slot labels for one weekday; an empty list means the clinic has no schedule that day.
     */
    private class SpecificExpediente {

        public List<String> horarios = new ArrayList<>();

        /**
         * Preenche o conjunto de horários do expediente, do início ao fim,
         * de acordo com a duração da consulta.
         *
         * @param inicio   hora início.
         * @param fim      hora fim.
         * @param duracao  duração da consulta, em minutos.
         */
        public void setHorarios(String inicio, String fim, String duracao) {
            int[] horaInicio = toInteger(inicio);
            int[] horaFim = toInteger(fim);
            // Duration in minutes, added to the start time on each step.
            int duracaoConsulta = Integer.parseInt(duracao);

            // Um horário por consulta que comece antes do fim do expediente (nenhum se o início não for antes do fim)
            while (horaInicio[HORAS] * 60 + horaInicio[MINUTOS] < horaFim[HORAS] * 60 + horaFim[MINUTOS]) {
                String horario = formatValue(horaInicio[HORAS]) + ":"
                        + formatValue(horaInicio[MINUTOS]);

                horarios.add(horario);
                // With start 08:00, end 09:00 and duration 20, slots are "08:00", "08:20",
                // "08:40", then 09:00 is not below 09:00 and the loop ends.
                horaInicio[MINUTOS] += duracaoConsulta;
                // One carry handles a step of up to 60 minutes, for example 08:40 plus 50 gives
                // 90, then 09:30.
                if (horaInicio[MINUTOS] > 59) {
                    horaInicio[MINUTOS] -= 60;
                    horaInicio[HORAS]++;
                }
            }

        }

        /**
         * Parses every colon-separated piece except the last, so "08:30:00" gives [8, 30]; the
         * input needs three pieces for both HORAS and MINUTOS to exist.
         */
        private int[] toInteger(String hora) {
            String[] val = hora.split(":");
            int[] h = new int[val.length - 1];
            for (int i = 0; i < h.length; i++) {
                h[i] = Integer.parseInt(val[i]);
            }
            return h;
        }

        /**
         * Positions of hours and minutes in the arrays returned by toInteger.
         */
        private static final int HORAS = 0;
        private static final int MINUTOS = 1;
    }
}
