/*
 * Drives model A and model B report forms end to end under Robolectric against the test server.
 * The agenda opens a patient's form, helpers fill its six tabs, and a preview is generated; the
 * report is then either sent, or kept for later and resumed. Every screen is reached through open,
 * which builds the next started activity of the requested class and records its controller in
 * screens, so that status can later cycle the agenda through its lifecycle. Form content is read
 * partly from views and partly from the static TabsPagerLaudarABAdapter.observacoes list. The last
 * test checks the ejection fraction, body surface, mass index and sex-dependent ranges directly.
 */
package timo.ecocloud.laudoAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timo.ecocloud.CalculosLaudoActivity;
import timo.ecocloud.EcoTest;
import timo.ecocloud.HoldStepsActivity;
import timo.ecocloud.LaudoGeradoWebViewActivity;
import timo.ecocloud.ListaMedidasActivity;
import timo.ecocloud.LoginActivity;
import timo.ecocloud.MainActivity;
import timo.ecocloud.R;
import timo.ecocloud.SelecionarLaudoActivity;
import timo.ecocloud.commons.activities.ActivityLaudarInserirImagens;
import timo.ecocloud.commons.activities.ActivitySendLaudo;
import timo.ecocloud.commons.adapters.AdapterObservacao;
import timo.ecocloud.commons.dbs.DBHelperKeepFotos;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.laudoAB.activities.AddCustomValvaActivity;
import timo.ecocloud.laudoAB.activities.CalculosABActivity;
import timo.ecocloud.laudoAB.activities.ControllerFraseABActivity;
import timo.ecocloud.laudoAB.activities.FraseComplementarActivity;
import timo.ecocloud.laudoAB.activities.HistoricoComentarioABActivity;
import timo.ecocloud.laudoAB.activities.HistoricoValvasActivity;
import timo.ecocloud.laudoAB.activities.LaudarABActivity;
import timo.ecocloud.laudoAB.activities.LaudarABFuncaoDoisActivity;
import timo.ecocloud.laudoAB.activities.LaudarABFuncaoUmActivity;
import timo.ecocloud.laudoAB.activities.LaudarABValvas2Activity;
import timo.ecocloud.laudoAB.activities.LaudarABValvas4Activity;
import timo.ecocloud.laudoAB.activities.LaudoGeradoAActivity;
import timo.ecocloud.laudoAB.activities.LaudoGeradoBActivity;
import timo.ecocloud.laudoAB.activities.SendLaudoABActivity;
import timo.ecocloud.laudoAB.adapters.TabsPagerLaudarABAdapter;
import timo.ecocloud.laudoAB.fragments.LaudarABObsFragment;
import timo.ecocloud.laudoAB.fragments.LaudarABValvasFragment;
import timo.ecocloud.laudoAB.fragments.LaudarFuncaoFragment;
import timo.ecocloud.laudoAB.fragments.LaudarIDFragment;
import timo.ecocloud.laudoAB.fragments.LaudarPericardioFragment;
import timo.ecocloud.supports.FrasesController;
import timo.ecocloud.supports.MedidasManager;
import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

/** Jobs 18-20 (write, preview and send a model A or B report) and 23 (save it for later and resume it). */
public class LaudoABTest extends EcoTest {
    /**
     * Patient names exactly as the agenda rows show them; rows are matched by equal text.
     */
    private static final String JOAO = "João Pereira", MARIA = "Maria Oliveira";
    /**
     * Controllers of the activities built by open, keyed by activity; status needs main's
     * controller to restart it. The map is static, so agenda clears it at the start of each test.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Test
    public void modelAReportGoesFromTheAgendaThroughTheSixTabsToItsPreviewAndIsSent() throws Exception {
        MainActivity main = agenda(false);
        LaudarABActivity form = openReport(main, JOAO);

        // The first attempt, with no measures typed, must be refused with this toast.
        shadowOf(form).clickMenuItem(R.id.action_gerar_laudo);
        assertTrue(ShadowToast.showedToast("É necessário preencher todas as medidas"));

        // The indexed left atrium volume typed here comes back as the second atrium line, 30
        // ml/m².
        measure(form, "ATRIO_VOLUME", "30");
        writeReport(form);
        LaudoGeradoAActivity preview = generate(form, LaudoGeradoAActivity.class);
        // Corrigir closes the preview; once its result is handed back, the form must be on tab 0
        // even though writeReport left it on the last tab.
        click(preview, R.id.laudo_gerado_bt_corrigir);
        giveResult(preview, form);
        assertEquals(0, ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem());

        // A second preview of the unchanged form, checked field by field.
        preview = generate(form, LaudoGeradoAActivity.class);
        assertEquals(JOAO, text(preview, R.id.laudo_gerado_tv_patient_name));
        assertEquals("Clínica Coração Paulista", text(preview, R.id.laudo_gerado_tv_clinica_name));
        assertEquals("CRM 123456/SP", text(preview, R.id.laudo_gerado_tv_crm));
        // 1.98 m² is getSuperficieCorporea(82, 175) = 1.9767 rounded to two decimals, the value
        // the last test checks.
        assertEquals("1.98 m²", text(preview, R.id.laudo_gerado_tv_superficie_corporea_value));
        // FE by Teichholz from 50.0 and 32.0 mm, mass index from 11/11/50 mm and 82 kg, 1.75 m
        assertEquals("0.65 - Normal.", text(preview, R.id.laudo_gerado_tv_fe_value));
        assertEquals("104.79 g/m²", text(preview, R.id.laudo_gerado_tv_indice_massa_value));
        // The vena contracta line comes from the 4 typed in the reflux calculation, and the last
        // line from the sentence added through AddCustomValvaActivity.
        assertEquals(Arrays.asList("Refluxo mitral discreto.", "Vena contracta de 4 cm",
                "Prótese biológica em posição mitral normofuncionante.", "Fenda na cúspide anterior."),
                lines(preview, R.id.laudo_gerado_tv_mitral_value));
        // 42 mm is the ATRIO_ESQUERDO value from measures, and 30 ml/m² the volume typed above.
        assertEquals(Arrays.asList("42 mm - Átrio esquerdo aumentado.", "30 ml/m² - Volume indexado do átrio esquerdo normal."),
                lines(preview, R.id.laudo_gerado_tv_atrio_esquerdo_value));
        assertEquals("Átrio direito dilatado.", text(preview, R.id.laudo_gerado_tv_atrio_direito_value));
        // TAPSE of 18 mm is the value typed in the right-ventricle calculations in writeReport.
        assertEquals(Arrays.asList("Ventrículo direito com dimensões normais.", "Contratilidade do ventrículo direito diminuída.",
                "TAPSE de 18 mm"), lines(preview, R.id.laudo_gerado_tv_ventriculo_direito_value));
        assertEquals(Arrays.asList("Contratilidade segmentar do ventrículo esquerdo preservada.", "Hipocinesia da região apical."),
                lines(preview, R.id.laudo_gerado_tv_contratilidade_value));
        assertEquals(Arrays.asList("Derrame pericárdico moderado.", "Espessamento pericárdico."),
                lines(preview, R.id.laudo_gerado_tv_pericardio_value));
        // Model A ends its observations with the E/e' line built from the 9 typed in diastolic;
        // model B shows that line under diastolic function instead.
        List<String> observacoesA = new ArrayList<>(OBSERVACOES);
        observacoesA.add("Relação E/e' média de 9");
        assertEquals(observacoesA, lines(preview, R.id.laudo_gerado_tv_comentarios_observacao));
        // The ID lines include the observation sent there with Adicionar ao ID in writeReport.
        assertEquals(Arrays.asList("Exame ecocardiográfico dentro dos limites da normalidade.", "Refluxo mitral discreto.",
                "Aumento do átrio esquerdo."), lines(preview, R.id.laudo_gerado_tv_id));

        // A gallery picture, so the report is sent with one image.
        addImage(preview, false);
        send(form, preview);
        // After sending, the server store must show consulta 1 with status 1, a non-empty pdf, and
        // a mail to the patient for that consulta.
        assertEquals("1", server.store().consulta("1").get("status").getAsString());
        assertTrue(server.store().consulta("1").get("pdf").getAsString().length() > 0);
        assertTrue(server.store().outbox().stream().anyMatch(m -> "1".equals(m.consultaId) && m.to.equals("joao.pereira@example.com")));
        // On the reloaded agenda the row has no in-progress note, and its status icon is
        // identified by the resource it was created from.
        assertEquals("", status(main, JOAO));
        ImageView icon = row(main, JOAO).findViewById(R.id.line_horario_iv_status);
        assertEquals(R.mipmap.status_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void modelBReportGoesFromTheAgendaThroughTheSixTabsToItsPreviewAndIsSent() throws Exception {
        MainActivity main = agenda(true);
        LaudarABActivity form = openReport(main, MARIA);
        writeReport(form);
        // The field is typed a lone point before 45, so the form must cope with a value that is
        // not yet a number; the final 45 is what the preview's FE line reflects.
        ListView funcoes = list(fragment(form, LaudarFuncaoFragment.class), R.id.laudar_funcao_lv);
        EditText fe = rowView(funcoes, 5).findViewById(R.id.line_et_medida);
        fe.setText(".");
        fe.setText("45");
        LaudoGeradoBActivity preview = generate(form, LaudoGeradoBActivity.class);

        assertEquals(MARIA, text(preview, R.id.laudo_gerado_tv_patient_name));
        // tableRows reads the preview's table cell by cell, so this row pairs the septum's 11 mm
        // with its reference 6 - 9.
        assertTrue(tableRows(preview).contains(Arrays.asList("Septo interventricular", "11 mm", "6 - 9")));
        assertEquals("Disfunção sistólica discreta do VE.", text(preview, R.id.laudo_gerado_tv_fe_value));
        // 120.00 g/m² for a woman of 68 kg and 1.62 m is above her range
        assertEquals("Índice de massa do VE aumentado.", text(preview, R.id.laudo_gerado_tv_indice_massa_value));
        assertEquals(Arrays.asList("Relação E/e' média de 9", "Disfunção diastólica do VE grau I (alteração do relaxamento)."),
                lines(preview, R.id.laudo_gerado_tv_funcao_diastolica));
        // Unlike model A, model B's observations carry no E/e' line.
        assertEquals(OBSERVACOES, lines(preview, R.id.laudo_gerado_tv_comentarios_observacao));

        send(form, preview);
        // The second patient's consulta has id 2 on the server.
        assertEquals("1", server.store().consulta("2").get("status").getAsString());
        assertTrue(server.store().outbox().stream().anyMatch(m -> "2".equals(m.consultaId) && m.to.equals("maria.oliveira@example.com")));
    }

    @Test
    public void modelAReportKeptForLaterIsResumedGuardedReopensOnItsPreviewAndIsDiscarded() throws Exception {
        MainActivity main = agenda(false);
        LaudarABActivity form = openReport(main, JOAO);
        // halfReport fills only the parts job 23 keeps; assertHalfReportRestored later checks the
        // same parts.
        halfReport(form);
        LaudoGeradoAActivity preview = generate(form, LaudoGeradoAActivity.class);
        // A gallery photo is added before leaving through Corrigir, so the form has a photo when
        // it is kept.
        addImage(preview, false);
        click(preview, R.id.laudo_gerado_bt_corrigir);
        giveResult(preview, form);
        // Back followed by the neutral button keeps the report in progress: the form finishes and
        // the row shows the in-progress note.
        form.onBackPressed();
        button(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(form.isFinishing());
        assertEquals("Laudo em andamento", status(main, JOAO));

        // the next patient's new report has none of João's values and keeps none of his photos
        form = openReport(main, MARIA);
        measures(form);
        tab(form, 5);
        preview = generate(form, LaudoGeradoAActivity.class);
        // No E/e' line shows that the first patient's diastolic value did not carry over into this
        // new form.
        assertFalse(text(preview, R.id.laudo_gerado_tv_comentarios_observacao).contains("E/e'"));
        // The negative button leaves the preview; back plus neutral then keeps this second report
        // too.
        preview.onBackPressed();
        button(DialogInterface.BUTTON_NEGATIVE);
        giveResult(preview, form);
        form.onBackPressed();
        button(DialogInterface.BUTTON_NEUTRAL);
        // Photos are stored per laudo_id; none for laudo 2 means the first report's photo was not
        // copied to it.
        assertEquals(0, new DBHelperKeepFotos(main).where("laudo_id", "=", "2").execute().size());

        // João's again: another pericardium, and a photo from the camera in the kept photo's slot
        form = openReport(main, JOAO);
        assertHalfReportRestored(form);
        // Row 1 is the "Ausência de derrame" phrase; the later preview shows that it replaces the
        // moderate effusion and thickening picked in halfReport.
        rowView(list(fragment(form, LaudarPericardioFragment.class), R.id.lv_laudar_pericardio), 1)
                .findViewById(R.id.line_cb_medida).performClick();
        tab(form, 5);
        preview = generate(form, LaudoGeradoAActivity.class);
        String foto = addImage(preview, true);
        // ActivityLaudarInserirImagens.images is a static array of six slots: the camera picture
        // takes slot one in place of the kept photo, and the other five stay empty.
        assertEquals(Arrays.asList(foto, "", "", "", "", ""), ActivityLaudarInserirImagens.images);

        // Positive from the preview closes the form and keeps the report as saved, which the row
        // then shows.
        preview.onBackPressed();
        button(DialogInterface.BUTTON_POSITIVE);
        giveResult(preview, form);
        assertTrue(form.isFinishing());
        assertEquals("Laudo guardado", status(main, JOAO));

        // a measure since left out of the list: the kept report stays on its form, shown
        new UserDefaults(main).write("UserListaMedidasKeyPAREDE", false);
        form = openReport(main, JOAO);
        assertEquals(View.VISIBLE, form.findViewById(R.id.pager).getVisibility());
        form.finish();
        new UserDefaults(main).write("UserListaMedidasKeyPAREDE", true);

        form = openReport(main, JOAO);
        // With the list whole again, the kept report is reopened and its preview is started from
        // the form.
        preview = open(form, LaudoGeradoAActivity.class);
        assertEquals(Arrays.asList("Refluxo mitral discreto."), lines(preview, R.id.laudo_gerado_tv_mitral_value));
        assertEquals(Arrays.asList("Ausência de derrame pericárdico."), lines(preview, R.id.laudo_gerado_tv_pericardio_value));
        assertEquals(Arrays.asList("Ritmo irregular durante o exame.", "Refluxo mitral discreto.", "Disfunção diastólica do VE grau I.",
                "Relação E/e' média de 9"), lines(preview, R.id.laudo_gerado_tv_comentarios_observacao));
        shadowOf(preview).clickMenuItem(R.id.action_send_laudo);
        // Sending passes the images as the imgArray extra, a JSON array holding only the camera
        // picture's path.
        assertEquals(new JSONArray().put(foto).toString(), shadowOf(preview).getNextStartedActivity().getStringExtra("imgArray"));
        // Discarding: negative from the preview, then positive on the form's back dialog; the row
        // loses its note.
        preview.onBackPressed();
        button(DialogInterface.BUTTON_NEGATIVE);
        giveResult(preview, form);
        form.onBackPressed();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", status(main, JOAO));
        // The one kept report left is the second patient's, kept earlier in this test.
        assertEquals(1, new DBHelperKeepLaudosEmAndamento(main).all().size());
    }

    @Test
    public void modelBReportKeptForLaterIsResumedAndSendingItForgetsIt() throws Exception {
        MainActivity main = agenda(true);
        LaudarABActivity form = openReport(main, MARIA);
        halfReport(form);
        form.onBackPressed();
        // Neutral keeps the half-filled report, as in the model A test.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Laudo em andamento", status(main, MARIA));

        // a finished report of another day, sent again from its PDF view, leaves Maria's kept report alone
        day(main, LocalDate.now().minusDays(30));
        // Waits until the earlier day's rows are loaded and the first patient's row shows the
        // green status icon.
        waitUntil(() -> row(main, JOAO) != null && shadowOf(((ImageView) row(main, JOAO).findViewById(R.id.line_horario_iv_status))
                .getDrawable()).getCreatedFromResId() == R.mipmap.status_green);
        ListView agenda = (ListView) row(main, JOAO).getParent();
        // Tapping a row in that state opens its PDF view rather than the form.
        agenda.performItemClick(row(main, JOAO), 0, 0);
        LaudoGeradoWebViewActivity pdf = open(main, LaudoGeradoWebViewActivity.class);
        shadowOf(pdf).clickMenuItem(R.id.action_send_laudo);
        // The second send happens on ActivitySendLaudo, reached from the PDF view.
        shadowOf(open(pdf, ActivitySendLaudo.class)).clickMenuItem(R.id.action_send_laudo);
        waitUntil(() -> "Laudo enviado com sucesso".equals(lastToast()));
        // Back on today, the second patient's row must still carry its in-progress note.
        day(main, LocalDate.now());
        assertEquals("Laudo em andamento", status(main, MARIA));

        form = openReport(main, MARIA);
        assertHalfReportRestored(form);
        tab(form, 5);
        send(form, generate(form, LaudoGeradoBActivity.class));
        // Sending the resumed report removes it from the kept-reports table, which is then empty.
        assertEquals(0, new DBHelperKeepLaudosEmAndamento(main).all().size());
        assertTrue(server.store().outbox().stream().anyMatch(m -> "2".equals(m.consultaId)));
    }

    /** The rules the report texts rest on, through the code the previews use. */
    @Test
    public void ejectionFractionMassIndexBodySurfaceAndRangesBySex() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Model A's phrase file is read from a test resource and saved with tipo_laudo 1, so
        // MedidasManager has ranges and phrases to look up.
        String frases = new String(getClass().getResourceAsStream("/ecoserver/frases_a.json").readAllBytes(), StandardCharsets.UTF_8);
        new FrasesController().saveData(new JSONObject(frases).put("tipo_laudo", 1), context);

        // Teichholz gives 0.6536 for 50 and 32 mm; the preview shows it as 0.65.
        assertEquals(0.6536, Utils.getFeTeichholz(50, 32), 0.0001);
        // Body surface takes the height in centimetres, while getIndiceMassa below takes it in
        // metres.
        assertEquals(1.9767, Utils.getSuperficieCorporea(82, 175), 0.0001);
        assertEquals(104.79, Utils.getIndiceMassa(11, 11, 50, 82, 1.75f), 0.01);

        MedidasManager medidas = new MedidasManager(context);
        // The same septum values give a normal phrase for a man and a thickened one for a woman,
        // so the range depends on the gender set on the manager.
        medidas.setGender(MedidasManager.Gender.MASC);
        assertEquals("Septo interventricular com espessura normal.", medidas.getRangeMedida(7, 10).get("MEDIDA_FRASE_LAUDO"));
        medidas.setGender(MedidasManager.Gender.FEM);
        assertEquals("Septo interventricular espessado.", medidas.getRangeMedida(7, 10).get("MEDIDA_FRASE_LAUDO"));
        // This pair yields an empty phrase.
        assertEquals("", medidas.getRangeMedida(15, 1.5f).get("MEDIDA_FRASE_LAUDO"));

        // The mass index reads wall, septum and diastolic diameter as floats from the report's own
        // store, named by UD_LAUDO_AB.
        UserDefaults laudo = new UserDefaults(context, LaudarABActivity.UD_LAUDO_AB);
        laudo.write("MEDIDAS_KEYPAREDE", 11f);
        laudo.write("MEDIDAS_KEYSEPTO", 11f);
        laudo.write("MEDIDAS_KEYDIAMETRO_DIASTOLICO", 50f);
        // The same measures and body (82 kg, 1.75 m) must give a normal index for Masculino and an
        // increased one for Feminino.
        for (String[] sexo : new String[][]{{"Masculino", "Índice de massa do VE normal."}, {"Feminino", "Índice de massa do VE aumentado."}}) {
            JSONObject paciente = new JSONObject().put("paciente", new JSONObject().put("sexo", sexo[0]).put("peso", "82").put("altura", "1.75"));
            assertEquals(sexo[1], Utils.getHashMapIndiceMassa(context, laudo, ListaMedidasActivity.Medidas.values(), paciente,
                    new MedidasManager(context)).get("MEDIDA_FRASE_LAUDO"));
        }
    }

    // ------------------------------------------------------------------ the report, tab by tab

    private static final List<String> OBSERVACOES = Arrays.asList("Ritmo irregular durante o exame.",
            "Aorta ascendente dilatada (40 mm)", "Refluxo mitral discreto.", "Prótese biológica mitral.",
            "Hipocinesia da região apical do VE.", "Disfunção sistólica do VD.", "Disfunção diastólica do VE grau I.");

    /** Goes through the six tabs of the form, then to the last one. */
    private static void writeReport(LaudarABActivity form) throws Exception {
        measures(form);
        // The 40 typed here reappears in the expected observation on the ascending aorta.
        measure(form, "AORTA_ASCENDENTE", "40");
        // The switch is reached through its row: the tagged view's parent holds line_sw_medida.
        CompoundButton atrioDireito = ((View) form.getWindow().getDecorView()
                .findViewWithTag("MEDIDAS_KEYUSER_MEDIDAS_ATRIO_DIREITO_DILATADO").getParent()).findViewById(R.id.line_sw_medida);
        atrioDireito.setChecked(true);

        // Valvas: mitral reflux with a calculation, a prosthesis, a sentence of one's own, then the same from its history
        LaudarABValvas2Activity mitral = mitralReflux(form, true);
        ListView mitralList = mitral.findViewById(R.id.laudar_valvas_lv);
        // Row 5's switch is the biological prosthesis that the expected mitral lines list.
        rowView(mitralList, 5).findViewById(R.id.line_valva_sw).performClick();
        View biologica = rowView(mitralList, 5); // its view reused for the mechanical one: off there
        assertFalse(((CompoundButton) mitralList.getAdapter().getView(6, biologica, mitralList).findViewById(R.id.line_valva_sw)).isChecked());
        // A typed sentence, saved and handed back to the mitral screen, becomes a new mitral row.
        AddCustomValvaActivity add = addToValve(mitral);
        type(add, R.id.value_frase, "Fenda na cúspide anterior.");
        click(add, R.id.save_frase);
        giveResult(add, mitral);
        // Reopened, the add screen's history holds exactly that one sentence; picking it and
        // handing results back twice adds it again.
        add = addToValve(mitral);
        shadowOf(add).clickMenuItem(R.id.action_add);
        HistoricoValvasActivity historico = open(add, HistoricoValvasActivity.class);
        ListView past = historico.findViewById(R.id.lv_comentarios);
        assertEquals(1, past.getAdapter().getCount());
        rowView(past, 0).findViewById(R.id.tv_comentario).performClick();
        giveResult(historico, add);
        giveResult(add, mitral);
        assertEquals(9, mitralList.getAdapter().getCount());

        // Função: a segment chosen then cleared, the apex, right ventricle with TAPSE, diastolic function, segments normal
        ListView funcoes = list(fragment(form, LaudarFuncaoFragment.class), R.id.laudar_funcao_lv);
        // Function row 0 opens the hypokinesia places; their row 0 opens a further level whose
        // first checkbox adds an anterior basal segment observation.
        clickRow(funcoes, 0);
        LaudarABFuncaoUmActivity hipocinesia = open(form, LaudarABFuncaoUmActivity.class);
        ListView locais = hipocinesia.findViewById(R.id.laudar_funcoes_lv);
        clickRow(locais, 0);
        LaudarABFuncaoDoisActivity anterior = open(hipocinesia, LaudarABFuncaoDoisActivity.class);
        rowView(anterior.findViewById(R.id.laudar_funcao_lv), 0).findViewById(R.id.line_cb_medida).performClick();
        anterior.onBackPressed();
        assertTrue(observacoes().contains("Hipocinesia do segmento basal da parede anterior do VE."));
        // The clear button must remove that segment's observation again.
        click(hipocinesia, R.id.bt_limpar_funcoes);
        assertFalse(observacoes().contains("Hipocinesia do segmento basal da parede anterior do VE."));
        // Row 2 picks the apex, which gives the apical hypokinesia lines of the preview.
        rowView(locais, 2).findViewById(R.id.line_cb_medida).performClick();
        // Function row 3's checkbox raises a dialog; positive opens CalculosLaudoActivity for the
        // right ventricle.
        rowView(funcoes, 3).findViewById(R.id.line_cb_medida).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        CalculosLaudoActivity calculosVD = open(form, CalculosLaudoActivity.class);
        ListView calculos = calculosVD.findViewById(R.id.laudar_funcao_lv);
        View tapse = rowView(calculos, 1);
        ((EditText) tapse.findViewById(R.id.line_et_medida)).setText("18");
        // TAPSE's view reused for FAC shows FAC's empty value, and emptying it there leaves TAPSE
        EditText fac = calculos.getAdapter().getView(2, tapse, calculos).findViewById(R.id.line_et_medida);
        assertEquals("", fac.getText().toString());
        // Emptying FAC's field through the reused view must leave TAPSE's 18, which the preview
        // shows.
        fac.setText("");
        diastolic(form, "9");
        clickRow(funcoes, 6); // opened again, one measure a line still
        LaudarABFuncaoDoisActivity diastolica = open(form, LaudarABFuncaoDoisActivity.class);
        // diastMeasures must hold one entry per list row, so reopening the screen did not add
        // duplicates.
        assertEquals(((ListView) diastolica.findViewById(R.id.laudar_funcao_lv)).getCount(), diastolica.diastMeasures.size());
        diastolica.onBackPressed();
        ((CompoundButton) rowView(funcoes, 7).findViewById(R.id.line_sw_medida)).setChecked(true);

        // Observações: two of one's own, one deleted from their history, reordered, one hidden, one to the ID
        observation(form, "Janela acústica limitada.");
        observation(form, "Ritmo irregular durante o exame.");
        // This third controller is opened only to reach the history through its add menu; nothing
        // is saved from it.
        ControllerFraseABActivity controller = newObservation(form);
        shadowOf(controller).clickMenuItem(R.id.action_add);
        HistoricoComentarioABActivity recentes = open(controller, HistoricoComentarioABActivity.class);
        ListView lista = recentes.findViewById(R.id.lv_comentarios);
        rowView(lista, 0).findViewById(R.id.popup).performClick();
        pickInPopup("Apagar");
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Ritmo irregular durante o exame.", ((TextView) rowView(lista, 0).findViewById(R.id.tv_comentario)).getText().toString());
        reorderAndHide(form);
        observationPopup(form, "Refluxo mitral discreto.", "Adicionar ao ID");

        // Pericárdio: one phrase per category, "Ausência de derrame" at first
        ListView pericardio = list(fragment(form, LaudarPericardioFragment.class), R.id.lv_laudar_pericardio);
        assertTrue(((CompoundButton) rowView(pericardio, 1).findViewById(R.id.line_cb_medida)).isChecked());
        // Rows 3 and 6 give the moderate effusion and thickening lines the preview expects, one
        // from each of two categories.
        rowView(pericardio, 3).findViewById(R.id.line_cb_medida).performClick();
        rowView(pericardio, 6).findViewById(R.id.line_cb_medida).performClick();

        // Impressão diagnóstica with a complementary phrase
        tab(form, 5);
        // The complementary phrases are offered from the ID tab, which tab(form, 5) has just
        // shown.
        fragment(form, LaudarIDFragment.class).getView().findViewById(R.id.laudar_id_bt_frase_complementar).performClick();
        FraseComplementarActivity complementar = open(form, FraseComplementarActivity.class);
        ViewGroup frases = complementar.findViewById(R.id.frase_complementar_ll);
        List<String> opcoes = new ArrayList<>();
        // Each option's label is read from its switch, a labelled CompoundButton.
        for (int i = 0; i < frases.getChildCount(); i++)
            opcoes.add(((TextView) frases.getChildAt(i).findViewById(R.id.line_sw_medida)).getText().toString());
        assertTrue(opcoes.containsAll(Arrays.asList("Disfunção diastólica do ventrículo esquerdo grau I.", "Disfunção sistólica do ventrículo direito.")));
        ((CompoundButton) frases.getChildAt(0).findViewById(R.id.line_sw_medida)).setChecked(true);
        // Finish, with the first option on, hands the choice back to the form.
        shadowOf(complementar).clickMenuItem(R.id.action_finish);
        giveResult(complementar, form);
    }

    /** What job 23 keeps: measures, a valve, the diastolic function, observations (hidden, reordered), ID, pericardium. */
    private static void halfReport(LaudarABActivity form) throws Exception {
        measures(form);
        mitralReflux(form, false);
        diastolic(form, "9");
        observation(form, "Janela acústica limitada.");
        observation(form, "Ritmo irregular durante o exame.");
        reorderAndHide(form);
        rowView(list(fragment(form, LaudarPericardioFragment.class), R.id.lv_laudar_pericardio), 3)
                .findViewById(R.id.line_cb_medida).performClick();
        tab(form, 5);
        // The ID text is typed straight into the fragment's field; assertHalfReportRestored reads
        // it back from there.
        fragment(form, LaudarIDFragment.class).getEtId().setText("Insuficiência mitral discreta.");
    }

    private static void assertHalfReportRestored(LaudarABActivity form) {
        assertEquals("11", ((EditText) form.getWindow().getDecorView().findViewWithTag("MEDIDAS_KEYSEPTO")).getText().toString());
        // The diastolic diameter must come back as typed, 50.0, not reformatted.
        assertEquals("50.0", ((EditText) form.getWindow().getDecorView().findViewWithTag("MEDIDAS_KEYDIAMETRO_DIASTOLICO")).getText().toString());
        assertEquals(Arrays.asList("Ritmo irregular durante o exame.", "Refluxo mitral discreto.", "Disfunção diastólica do VE grau I.",
                "Janela acústica limitada."), observacoes());
        // The hidden observation is now last in the list, and its isShow is false.
        assertFalse(TabsPagerLaudarABAdapter.observacoes.getLast().values().iterator().next().isShow);
        assertEquals("Insuficiência mitral discreta.", fragment(form, LaudarIDFragment.class).getEtId().getText().toString());
        assertTrue(((CompoundButton) rowView(list(fragment(form, LaudarPericardioFragment.class), R.id.lv_laudar_pericardio), 3)
                .findViewById(R.id.line_cb_medida)).isChecked());
    }

    /**
     * Fields are found by the tag MEDIDAS_KEY plus the measure name; the diameters are typed with
     * a decimal point.
     */
    private static void measures(Activity form) {
        measure(form, "RAIZ_AORTICA", "33");
        measure(form, "ATRIO_ESQUERDO", "42");
        measure(form, "SEPTO", "11");
        measure(form, "DIAMETRO_DIASTOLICO", "50.0");
        measure(form, "PAREDE", "11");
        measure(form, "DIAMETRO_SISTOLICO", "32.0");
    }

    /** Valvas tab: mitral, reflux, "discreto", with or without its calculations (vena contracta 4 cm). */
    private static LaudarABValvas2Activity mitralReflux(LaudarABActivity form, boolean calculos) throws Exception {
        // Valves row 0 opens the mitral screen, whose row 3 opens the reflux grades, whose row 1
        // is chosen.
        clickRow(list(fragment(form, LaudarABValvasFragment.class), R.id.laudar_valvas_lv), 0);
        LaudarABValvas2Activity mitral = open(form, LaudarABValvas2Activity.class);
        clickRow(mitral.findViewById(R.id.laudar_valvas_lv), 3);
        LaudarABValvas4Activity refluxo = open(mitral, LaudarABValvas4Activity.class);
        clickRow(refluxo.findViewById(R.id.laudar_valvas_lv), 1);
        // The grade's dialog decides whether CalculosABActivity is opened: positive when
        // calculations are wanted, negative otherwise.
        button(calculos ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        if (calculos) {
            CalculosABActivity calculo = open(refluxo, CalculosABActivity.class);
            ListView lista = calculo.findViewById(R.id.laudar_funcao_lv);
            View linha = rowView(lista, 0);
            ((EditText) linha.findViewById(R.id.line_calc_et_medida)).setText("4");
            // the row's view reused for the next item within the second: empty there, the 4 kept for the first
            assertEquals("", ((EditText) lista.getAdapter().getView(1, linha, lista).findViewById(R.id.line_calc_et_medida)).getText().toString());
            idleFor(1); // the screen saves a second after the last key
        }
        return mitral;
    }

    private static AddCustomValvaActivity addToValve(LaudarABValvas2Activity valva) {
        ListView list = valva.findViewById(R.id.laudar_valvas_lv);
        // A valve list ends with its add row, so the last position opens AddCustomValvaActivity.
        clickRow(list, list.getAdapter().getCount() - 1);
        return open(valva, AddCustomValvaActivity.class);
    }

    /** Função diastólica: grau I, with the E/e' ratio typed. */
    private static void diastolic(LaudarABActivity form, String relacaoEe) {
        // Row 6 of the function list opens the diastolic screen; the E/e' ratio goes into its row
        // 4 before row 1 is clicked.
        clickRow(list(fragment(form, LaudarFuncaoFragment.class), R.id.laudar_funcao_lv), 6);
        LaudarABFuncaoDoisActivity diastolica = open(form, LaudarABFuncaoDoisActivity.class);
        ((EditText) rowView(diastolica.findViewById(R.id.laudar_funcao_lv), 4).findViewById(R.id.line_et_medida)).setText(relacaoEe);
        clickRow(diastolica.findViewById(R.id.laudar_funcao_lv), 1);
    }

    private static ControllerFraseABActivity newObservation(LaudarABActivity form) {
        // Tab 3 holds the observations, whose last row's tv_frase opens a blank
        // ControllerFraseABActivity.
        tab(form, 3);
        ListView list = list(fragment(form, LaudarABObsFragment.class), R.id.lv_comentarios);
        rowView(list, list.getAdapter().getCount() - 1).findViewById(R.id.tv_frase).performClick();
        return open(form, ControllerFraseABActivity.class);
    }

    private static void observation(LaudarABActivity form, String frase) {
        ControllerFraseABActivity controller = newObservation(form);
        type(controller, R.id.value_frase, frase);
        click(controller, R.id.save_frase);
    }

    /** Moves the last observation to the top and hides "Janela acústica limitada.". */
    private static void reorderAndHide(LaudarABActivity form) {
        tab(form, 3);
        LaudarABObsFragment fragment = fragment(form, LaudarABObsFragment.class);
        DragSortListView list = (DragSortListView) list(fragment, R.id.lv_comentarios);
        fragment.getView().findViewById(R.id.alterar_ordem).performClick();
        // The adapter counts one more row than there are observations, the trailing row that
        // newObservation clicks, so count - 2 is the last observation. For example, Refluxo,
        // Disfunção, Janela, Ritmo becomes Ritmo, Refluxo, Disfunção, Janela.
        list.moveItem(list.getAdapter().getCount() - 2, 0);
        fragment.getView().findViewById(R.id.alterar_ordem).performClick();
        observationPopup(form, "Janela acústica limitada.", "Ocultar do laudo");
    }

    private static void observationPopup(LaudarABActivity form, String frase, String action) {
        ListView list = list(fragment(form, LaudarABObsFragment.class), R.id.lv_comentarios);
        // The position comes from the static observations list, which must match the order of the
        // list view.
        rowView(list, observacoes().indexOf(frase)).findViewById(R.id.popup).performClick();
        pickInPopup(action);
    }

    private static List<String> observacoes() {
        List<String> textos = new ArrayList<>();
        // Each entry is a map holding one observation; the text of its first value is taken.
        for (HashMap<String, AdapterObservacao.Observacoes> obs : TabsPagerLaudarABAdapter.observacoes)
            textos.add(obs.values().iterator().next().value);
        return textos;
    }

    private static <T extends Activity> T generate(LaudarABActivity form, Class<T> preview) {
        // Generating from the menu starts the preview of the form's model; open then builds it.
        shadowOf(form).clickMenuItem(R.id.action_gerar_laudo);
        return open(form, preview);
    }

    /** Inserir imagens: one picture from the gallery or the camera into the first slot; returns its path. */
    private static String addImage(Activity preview, boolean camera) throws Exception {
        // Permissions are granted up front so the picker is not held up asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(preview, R.id.laudo_gerado_bt_inserir_imagens);
        ActivityLaudarInserirImagens imagens = open(preview, ActivityLaudarInserirImagens.class);
        click(imagens, R.id.inserir_imagens_1);
        // Item 0 of the source dialog is the camera and item 1 the gallery.
        pickInDialog(camera ? 0 : 1);
        // The request decides the file: for the camera, the last path segment of its EXTRA_OUTPUT
        // Uri names a file under external storage's ecocloud folder; for the gallery, a file in
        // the cache is used.
        Intent request = shadowOf(imagens).getNextStartedActivityForResult().intent;
        File png = camera ? new File(new File(Environment.getExternalStorageDirectory(), "ecocloud"),
                ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment())
                : new File(RuntimeEnvironment.getApplication().getCacheDir(), "exame.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 30 PNG is written at that path so the screen receives a real image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data because the app already knows its output file; the
        // gallery result carries the file's Uri.
        shadowOf(imagens).receiveResult(request, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(png)));
        shadowOf(imagens).clickMenuItem(R.id.action_concluir);
        giveResult(imagens, preview);
        return png.getPath();
    }

    /** Enviar, to the patient; the form closes. */
    private static void send(LaudarABActivity form, Activity preview) {
        // The patient switch is turned on before sending; a success toast is awaited, and the
        // results handed back close the preview and the form.
        shadowOf(preview).clickMenuItem(R.id.action_send_laudo);
        SendLaudoABActivity envio = open(preview, SendLaudoABActivity.class);
        ((CompoundButton) envio.findViewById(R.id.activity_send_laudo_sw_paciente)).setChecked(true);
        shadowOf(envio).clickMenuItem(R.id.action_send_laudo);
        waitUntil(() -> "Laudo enviado com sucesso".equals(lastToast()));
        giveResult(envio, preview);
        giveResult(preview, form);
        assertTrue(form.isFinishing());
    }

    // ------------------------------------------------------------------ moving between screens

    /** Logs the model-A doctor in (paid), switches to model B when asked, and waits for today's agenda. */
    private MainActivity agenda(boolean modeloB) {
        // The static map is cleared here so that activities from earlier tests are not looked up.
        screens.clear();
        // The doctor is marked as paid on the server before logging in.
        server.store().setPaid(CRM);
        LoginActivity login = login(CRM, 25, PASSWORD);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = open(login, MainActivity.class);
        waitUntil(() -> row(main, JOAO) != null);
        if (modeloB) {
            // Drawer item 6 starts the model selection, which first shows its walkthrough step;
            // the step's button starts the selection screen itself.
            main.getmNavigationDrawerFragment().selectItem(6);
            HoldStepsActivity step = open(open(main, SelecionarLaudoActivity.class), HoldStepsActivity.class);
            click(step, R.id.bt_entendi);
            SelecionarLaudoActivity modelos = open(step, SelecionarLaudoActivity.class);
            click(modelos, R.id.hold_laudo_b);
            shadowOf(modelos).clickMenuItem(R.id.action_concluir);
            waitUntil(modelos::isFinishing);
            // Picking hold_laudo_b and finishing must store LaudoVersionTAG as 2.
            assertEquals(2, new UserDefaults(main).read("LaudoVersionTAG"));
        }
        return main;
    }

    /** Picks the day in the agenda's calendar and waits until the day is loaded (its calendar comes last). */
    private static void day(MainActivity main, LocalDate day) {
        shadowOf(main).clickMenuItem(R.id.action_show_calendario);
        idle();
        Object calendar = main.getDialogCaldroidFragment();
        // The listener is called directly with the start of the day in the system zone, and a null
        // view.
        main.getDialogCaldroidFragment().getCaldroidListener().onSelectDate(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()), null);
        waitUntil(() -> main.getDialogCaldroidFragment() != calendar);
    }

    /** Taps the patient's row of the agenda and confirms. */
    private static LaudarABActivity openReport(MainActivity main, String patient) {
        // The row is clicked at its real position in the list, then the confirm dialog's positive
        // button.
        View row = row(main, patient);
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        button(DialogInterface.BUTTON_POSITIVE);
        // settle runs before and after the form is built, so the work queued by the tap and by the
        // form's creation has finished.
        settle();
        LaudarABActivity form = open(main, LaudarABActivity.class);
        settle();
        return form;
    }

    /** Back on the agenda (reloaded as the app does on return): the in-progress note of the patient's row. */
    private static String status(MainActivity main, String patient) {
        View before = row(main, patient);
        Object calendar = main.getDialogCaldroidFragment();
        // main must have been built by open for its controller to be in screens; the whole
        // pause-to-resume cycle makes the agenda reload.
        screens.get(main).pause().stop().restart().start().resume();
        // the day's rows and its calendar (put in place once the clinics load) both new
        waitUntil(() -> row(main, patient) != null && row(main, patient) != before && main.getDialogCaldroidFragment() != calendar);
        TextView info = row(main, patient).findViewById(R.id.tv_info_laudando);
        // A hidden note counts as no note and gives the empty string.
        return info.getVisibility() == View.VISIBLE ? info.getText().toString() : "";
    }

    /** The patient's row in the agenda loaded last. */
    private static View row(MainActivity main, String patient) {
        // Only rendered rows are searched, and the last match across fragments and rows wins; the
        // result is null when the patient has no visible row.
        View found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            ListView list = f.getView() == null ? null : f.getView().findViewById(R.id.horarios_lv);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (patient.equals(((TextView) row.findViewById(R.id.line_horario_tv_name)).getText().toString()))
                    found = row;
            }
        }
        return found;
    }

    /** The screen of that class `from` started last (walkthrough steps on the way are passed over). */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent;
        // Intents of other classes are consumed and dropped while searching; the error names the
        // last toast.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
                screens.put(controller.get(), controller);
                idle();
                return controller.get();
            }
        }
        throw new AssertionError("no " + screen.getSimpleName() + " started from " + from.getClass().getSimpleName() + "; toast: " + lastToast());
    }

    /** Hands the result the child screen set back to the screen that started it. */
    private static void tab(LaudarABActivity form, int position) {
        ViewPager pager = form.findViewById(R.id.pager);
        // When the pager is already on that tab, it first moves to the next one (wrapping after 5)
        // so the change back is a real page change; for example, from 5 it goes to 0 and then back
        // to 5.
        pager.setCurrentItem(position == pager.getCurrentItem() ? (position + 1) % 6 : position);
        pager.setCurrentItem(position);
        idle();
    }

    // ------------------------------------------------------------------ small helpers

    private static void idle() {
        // Runs everything queued so far on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background work the app queued so far (AsyncTask) finish. */
    private static void settle() {
        // SERIAL_EXECUTOR runs tasks in order, so when the latch's task runs every AsyncTask
        // queued before it has finished. The wait is bounded at 20 seconds, and the looper then
        // runs their posted work.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of that class in the support manager, and throws when there
        // is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f))
                return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static View rowView(ListView list, int position) {
        // Returns a new view bound by the adapter with no convert view, not the row on screen;
        // clicks on its widgets still act through the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(ListView list, int position) {
        // The fresh view is passed along with the position as both position and id.
        list.performItemClick(rowView(list, position), position, position);
        idle();
    }

    /**
     * The field is found by tag anywhere in the window, so whichever tab holds it must have been
     * created.
     */
    private static void measure(Activity form, String medida, String value) {
        ((EditText) form.getWindow().getDecorView().findViewWithTag("MEDIDAS_KEY" + medida)).setText(value);
    }

    /** The lines of a text of the preview, trimmed, without empty ones. */
    private static List<String> lines(Activity activity, int id) {
        List<String> lines = new ArrayList<>();
        // Splits on newlines only; each line is trimmed, and blank ones are dropped.
        for (String line : text(activity, id).split("\n")) {
            if (line.trim().length() > 0)
                lines.add(line.trim());
        }
        return lines;
    }

    /** The measures table of the preview, row by row (name, value, reference). */
    private static List<List<String>> tableRows(Activity preview) {
        List<List<String>> rows = new ArrayList<>();
        ViewGroup table = preview.findViewById(R.id.table_medidas);
        // Each child of the table is a row whose children are all TextViews.
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++)
                cells.add(((TextView) row.getChildAt(j)).getText().toString());
            rows.add(cells);
        }
        return rows;
    }

    private static void button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Takes the latest dialog shown, whether it is the AndroidX or the framework AlertDialog.
        View button = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** Picks the item of that title in the popup menu shown last. */
    private static void pickInPopup(String title) {
        // The popup's ListView is found depth-first; items are matched by exact title and clicked
        // with a null view.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                // The item is clicked with no view, passing the index as both position and id.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no " + title + " in the popup");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of that type, the starting view included,
        // or null.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
