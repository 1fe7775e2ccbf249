/*
 * Drives the model-D report flow end to end under Robolectric against the local server: login and
 * agenda in MainActivity, measures and pattern choice in LaudarDActivity, ID text in IDDActivity,
 * the preview in LaudoGeradoDActivity and sending in SendLaudoDActivity. Every test begins with
 * openFirstConsultation, which sets the main field that reopen, openRow and firstRow read
 * afterwards, so those helpers only work once it has run. Reports left unfinished are kept in
 * local databases and checked by reopening the agenda row, whose status text names the state that
 * was kept. Dialog answers go through press, which clicks the newest alert and then idles the main
 * looper.
 */
package timo.ecocloud.laudoD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import timo.ecocloud.EcoTest;
import timo.ecocloud.ListaMedidasActivity.Medidas;
import timo.ecocloud.LoginActivity;
import timo.ecocloud.MainActivity;
import timo.ecocloud.R;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.laudoD.activities.IDDActivity;
import timo.ecocloud.laudoD.activities.IDDAdicionarFrasesActivity;
import timo.ecocloud.laudoD.activities.LaudarDActivity;
import timo.ecocloud.laudoD.activities.LaudoGeradoDActivity;
import timo.ecocloud.laudoD.activities.SendLaudoDActivity;
import timo.ecocloud.laudoD.dbs.DBHelperDFrases;
import timo.ecocloud.laudoD.dbs.DBHelperDKeepPadraoFrase;

/** Model D reports (jobs 22, 20 and 23) for the model-D account of the server replacement. */
public class LaudoDTest extends EcoTest {
    /**
     * Doctor registration used for the login; the preview expects it printed as "CRM 246810/SP".
     */
    private static final String CRM_D = "246810";

    /**
     * Agenda activity reached after login; null until openFirstConsultation assigns it, and then
     * reused by every later reopen of the agenda.
     */
    private MainActivity main;

    @Test
    public void writeIdentifyPreviewAndSend() {
        LaudarDActivity laudar = openFirstConsultation();
        typeMedidas(laudar);
        // Generating before any pattern is ticked must be refused with this toast, so the pattern
        // is chosen only afterwards.
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        assertEquals("É necessário selecionar um padrão.", lastToast());

        choosePattern(laudar, 1);
        editPattern(laudar, "Hipertrofia concêntrica discreta do VE.");
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        // The ID screen is expected to start only once a pattern is chosen and its text edited.
        IDDActivity id = next(laudar, IDDActivity.class);
        shadowOf(id).clickMenuItem(R.id.action_add);
        IDDAdicionarFrasesActivity add = next(id, IDDAdicionarFrasesActivity.class);
        // Ticks the phrase at position 1 of the add list; leaving with back and handing the result
        // to the ID screen is what the preview's ID text "Hipertrofia ventricular esquerda.\n" is
        // later checked against.
        ListView frases = add.findViewById(R.id.ll_lista_frases);
        ((Switch) frases.getAdapter().getView(1, null, frases)).setChecked(true);
        add.onBackPressed();
        giveResult(add, id);
        click(id, R.id.activity_laudo_bt_ver_laudo);

        LaudoGeradoDActivity preview = next(id, LaudoGeradoDActivity.class);
        assertEquals("João Pereira", text(preview, R.id.laudo_gerado_tv_patient_name));
        assertEquals("Centro Cardiológico Santos", text(preview, R.id.laudo_gerado_tv_clinica_name));
        assertEquals("CRM 246810/SP", text(preview, R.id.laudo_gerado_tv_crm));
        // The measures table is expected to hold seven children after the six values typed by
        // typeMedidas.
        assertEquals(7, ((ViewGroup) preview.findViewById(R.id.table_medidas)).getChildCount());
        assertEquals("Hipertrofia concêntrica discreta do VE.", text(preview, R.id.laudo_gerado_tv_comentarios_observacao));
        assertEquals("Hipertrofia ventricular esquerda.\n", text(preview, R.id.laudo_gerado_tv_id));
        shadowOf(preview).clickMenuItem(R.id.action_send_laudo);

        SendLaudoDActivity send = next(preview, SendLaudoDActivity.class);
        ((Switch) send.findViewById(R.id.activity_send_laudo_sw_solicitante)).setChecked(true);
        shadowOf(send).clickMenuItem(R.id.action_send_laudo);
        // The send is awaited by polling for the success toast; only then must the server's store
        // show consultation 41 with status "1" and an outbox entry for it.
        waitUntil(() -> "Laudo enviado com sucesso".equals(lastToast()));
        assertEquals("1", server.store().consulta("41").get("status").getAsString());
        assertEquals("41", server.store().outbox().get(0).consultaId);
        assertEquals("paulo.mendes@example.com", server.store().outbox().get(0).to);
        // The relatório is polled for separately, since it may be written after the toast; its
        // padroes list must hold just the chosen pattern.
        waitUntil(() -> server.store().relatorio("41") != null);
        assertEquals("[\"Hipertrofia ventricular esquerda\"]", server.store().relatorio("41").get("padroes").toString());
        // Results go back down the chain send, preview, ID, form, after which the form must be
        // finishing.
        giveResult(send, preview);
        giveResult(preview, id);
        giveResult(id, laudar);
        assertTrue(laudar.isFinishing());
        // Restarting the agenda reloads it, and its first row's status icon must become
        // status_green once the report is sent.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        waitUntil(() -> shadowOf(((ImageView) firstRow().findViewById(R.id.line_horario_iv_status)).getDrawable()).getCreatedFromResId() == R.mipmap.status_green);
    }

    @Test
    public void laterResumesTheReportAndGuardarReopensItsPreview() {
        LaudarDActivity laudar = openFirstConsultation();
        typeMedidas(laudar);
        choosePattern(laudar, 1);
        editPattern(laudar, "Texto editado.");
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        // The ID screen is built by hand from the intent the form started, through a controller,
        // so it can be recreated as on a screen rotation.
        ActivityController<IDDActivity> rotated = Robolectric.buildActivity(IDDActivity.class, shadowOf(laudar).getNextStartedActivity()).setup();
        type(rotated.get(), R.id.activity_laudo_et_id, "Hipertrofia ventricular esquerda.");
        IDDActivity id = rotated.recreate().get(); // turned: its text is added to the report once, on leaving
        // Leaving by the home item and destroying the screen; the next generate must reopen the ID
        // screen with the typed text followed by one newline.
        shadowOf(id).clickMenuItem(android.R.id.home);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(id);
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        assertEquals("Hipertrofia ventricular esquerda.\n", text(next(laudar, IDDActivity.class), R.id.activity_laudo_et_id));
        // Back answered with the neutral button keeps the report in progress and finishes the
        // form.
        laudar.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(laudar.isFinishing());

        // Reopening from the row labelled "Laudo em andamento" must restore the ATRIO_ESQUERDO
        // value 35, the ticked pattern at position 1 and the edited text.
        LaudarDActivity resumed = reopen("Laudo em andamento");
        assertEquals("35", ((TextView) resumed.getWindow().getDecorView().findViewWithTag("MEDIDAS_KEY" + Medidas.ATRIO_ESQUERDO)).getText().toString());
        ListView padroes = resumed.findViewById(R.id.laudar_funcao_lv);
        assertTrue(((CheckBox) padroes.getAdapter().getView(1, null, padroes).findViewById(R.id.line_padroes_checkbox)).isChecked());
        assertEquals("Texto editado.", text(resumed, R.id.laudar_editar_et));
        resumed.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL); // kept again without opening the ID screen
        // The ID text must still come back after a keep in which the ID screen was never opened.
        resumed = reopen("Laudo em andamento");
        shadowOf(resumed).clickMenuItem(R.id.action_gerar_laudo);
        id = next(resumed, IDDActivity.class);
        assertEquals("Hipertrofia ventricular esquerda.\n", text(id, R.id.activity_laudo_et_id));
        click(id, R.id.activity_laudo_bt_ver_laudo);
        LaudoGeradoDActivity preview = next(id, LaudoGeradoDActivity.class);
        // Back from the preview answered positively, then the results returned, must finish the
        // form and leave the row reading "Laudo guardado".
        preview.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        giveResult(preview, id);
        giveResult(id, resumed);
        assertTrue(resumed.isFinishing());

        // A guarded report opens straight into the preview, which must show the same observation,
        // ID text and measures; sending it must then empty both keep tables.
        LaudarDActivity guarded = reopen("Laudo guardado");
        preview = next(guarded, LaudoGeradoDActivity.class);
        assertEquals("Texto editado.", text(preview, R.id.laudo_gerado_tv_comentarios_observacao));
        assertEquals("Hipertrofia ventricular esquerda.\n", text(preview, R.id.laudo_gerado_tv_id));
        assertEquals(7, ((ViewGroup) preview.findViewById(R.id.table_medidas)).getChildCount());
        shadowOf(preview).clickMenuItem(R.id.action_send_laudo);
        SendLaudoDActivity send = next(preview, SendLaudoDActivity.class);
        shadowOf(send).clickMenuItem(R.id.action_send_laudo);
        waitUntil(() -> "Laudo enviado com sucesso".equals(lastToast()));
        assertEquals(0, new DBHelperKeepLaudosEmAndamento(send).all().size());
        assertEquals(0, new DBHelperDKeepPadraoFrase(send).all().size());
    }

    @Test
    public void aTurnedFormOfAPatientWithoutWeightEditsItsPattern() {
        // Copies the first consultation's intent and blanks the patient's weight inside the
        // dadosPaciente JSON, so the form runs for a patient with no weight.
        Intent intent = new Intent(openFirstConsultation().getIntent());
        intent.putExtra("dadosPaciente", intent.getStringExtra("dadosPaciente").replace("\"peso\":\"82\"", "\"peso\":\"\""));
        ActivityController<LaudarDActivity> form = Robolectric.buildActivity(LaudarDActivity.class, intent).setup();
        choosePattern(form.get(), 1);
        // Recreating between choosing and editing must not lose the choice: the edit still has to
        // reach DBHelperDFrases as the edited row.
        form.recreate();
        editPattern(form.get(), "Texto editado.");
        assertEquals("Texto editado.", new DBHelperDFrases(form.get()).where("edited", "=", 1).execute().get(0).get("comentario_edited"));
        form.recreate(); // turned again on the Editar page
        assertEquals("Texto editado.", text(form.get(), R.id.laudar_editar_et));
    }

    @Test
    public void replacingAnEditedPatternAsksFirst() {
        // Editing pattern 1 and then ticking pattern 0 must ask the str_alert_change_frase
        // question first.
        LaudarDActivity laudar = openFirstConsultation();
        choosePattern(laudar, 1);
        editPattern(laudar, "Texto editado.");
        choosePattern(laudar, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(laudar.getString(R.string.str_alert_change_frase), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no keeps the edited text on the selected phrase.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Texto editado.", new DBHelperDFrases(laudar).where("selected", "=", 1).execute().get(0).get("comentario_edited"));

        // Answering yes replaces it: one selected row, with frase_condicao_id "1", and no edited
        // row left.
        choosePattern(laudar, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        List<HashMap<String, String>> selected = new DBHelperDFrases(laudar).where("selected", "=", 1).execute();
        assertEquals(1, selected.size());
        assertEquals("1", selected.get(0).get("frase_condicao_id"));
        assertEquals(0, new DBHelperDFrases(laudar).where("edited", "=", 1).execute().size());
    }

    @Test
    public void discardingAKeptReportRemovesIt() {
        LaudarDActivity laudar = openFirstConsultation();
        typeMedidas(laudar);
        choosePattern(laudar, 1);
        laudar.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        LaudarDActivity resumed = reopen("Laudo em andamento");
        // The second keep must overwrite the first, so the reopened form shows pattern 1 unticked.
        choosePattern(resumed, 1); // unticked, then kept again
        resumed.onBackPressed();
        press(DialogInterface.BUTTON_NEUTRAL);
        resumed = reopen("Laudo em andamento");
        ListView padroes = resumed.findViewById(R.id.laudar_funcao_lv);
        assertFalse(((CheckBox) padroes.getAdapter().getView(1, null, padroes).findViewById(R.id.line_padroes_checkbox)).isChecked());
        // Back answered positively discards the report: both keep tables must be empty and the
        // row's tv_info_laudando no longer visible.
        resumed.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(resumed.isFinishing());
        assertEquals(0, new DBHelperKeepLaudosEmAndamento(resumed).all().size());
        assertEquals(0, new DBHelperDKeepPadraoFrase(resumed).all().size());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        waitUntil(() -> firstRow().findViewById(R.id.tv_info_laudando).getVisibility() != View.VISIBLE);
    }

    /** Back to the agenda, whose first row shows the report kept, then opens it again. */
    private LaudarDActivity reopen(String estado) {
        // Restarting main reloads the agenda; the row's state text is polled until it equals
        // estado, as the list fills asynchronously.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        waitUntil(() -> estado.equals(((TextView) firstRow().findViewById(R.id.tv_info_laudando)).getText().toString()));
        LaudarDActivity laudar = openRow();
        // Waits for the pattern list to exist, since callers use it straight away.
        waitUntil(() -> laudar.findViewById(R.id.laudar_funcao_lv) != null);
        return laudar;
    }

    private LaudarDActivity openFirstConsultation() {
        // Marks the account paid in the server's store before logging in.
        server.store().setPaid(CRM_D);
        LoginActivity login = login(CRM_D, 25, "eco246");
        // Waits until login has started its next activity before taking it as main.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = next(login, MainActivity.class);
        // Waits until the agenda has at least one row, since openRow clicks position 0.
        waitUntil(() -> main.findViewById(R.id.horarios_lv) != null && ((ListView) main.findViewById(R.id.horarios_lv)).getCount() > 0);
        return openRow();
    }

    private LaudarDActivity openRow() {
        ListView rows = main.findViewById(R.id.horarios_lv);
        // Clicks row 0 with a freshly built row view, idles so the question dialog shows, answers
        // it positively, then takes the started form.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        return next(main, LaudarDActivity.class);
    }

    /** The agenda's first row, once the agenda has (re)loaded. */
    private View firstRow() {
        // Builds a fresh view for position 0 from the adapter rather than a displayed child, so it
        // reflects the data just reloaded.
        waitUntil(() -> main.findViewById(R.id.horarios_lv) != null && ((ListView) main.findViewById(R.id.horarios_lv)).getCount() > 0);
        ListView rows = main.findViewById(R.id.horarios_lv);
        return rows.getAdapter().getView(0, null, rows);
    }

    /** Presses a button of the question shown last (loaders may show after it). */
    private static void press(int which) {
        // Walks the shown dialogs from newest back, skipping dialogs that are not alerts, and
        // handles both the androidx and framework AlertDialog; if none is found, nothing is
        // clicked.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog || dialog instanceof android.app.AlertDialog) {
                (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /**
     * The editor is page 2 of the pager; the looper is idled so that page is built before its
     * field is set.
     */
    private static void editPattern(LaudarDActivity laudar, String text) {
        ((ViewPager) laudar.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) laudar.findViewById(R.id.laudar_editar_et)).setText(text);
        // Exactly one phrase row must end up marked edited.
        waitUntil(() -> new DBHelperDFrases(laudar).where("edited", "=", 1).execute().size() == 1);
    }

    private static void typeMedidas(Activity laudar) {
        // Fields are found by the tag "MEDIDAS_KEY" plus the enum name; m and v are paired by
        // index, so both arrays must stay the same length.
        Medidas[] m = {Medidas.RAIZ_AORTICA, Medidas.ATRIO_ESQUERDO, Medidas.SEPTO, Medidas.PAREDE, Medidas.DIAMETRO_DIASTOLICO, Medidas.DIAMETRO_SISTOLICO};
        String[] v = {"30", "35", "9", "9", "50.0", "32.0"};
        for (int i = 0; i < m.length; i++)
            ((TextView) laudar.getWindow().getDecorView().findViewWithTag("MEDIDAS_KEY" + m[i])).setText(v[i]);
    }

    private static void choosePattern(Activity laudar, int position) {
        ListView list = laudar.findViewById(R.id.laudar_funcao_lv);
        // Takes the checkbox from a freshly built row view; clicking a ticked pattern unticks it,
        // which discardingAKeptReportRemovesIt relies on.
        CheckBox box = list.getAdapter().getView(position, null, list).findViewById(R.id.line_padroes_checkbox);
        box.performClick();
        // Idles so click listeners and any question dialog run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
