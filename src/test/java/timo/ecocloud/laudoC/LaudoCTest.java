/*
 * Runs the model C report flow end to end under Robolectric. A paid doctor logs in, and a report
 * is opened from the MainActivity agenda. The test then fills measures, picks phrases through the
 * category levels and edits the comment list, before walking the generate, ID, preview and send
 * screens and checking the test server's store. The framework never launches screens here: each
 * helper takes the intent the previous screen recorded as started, builds the next activity from
 * it, and hands results back by hand with returnTo, so steps must follow the app's own order. The
 * main controller is set by login and shared by agenda, openLaudo and backToAgenda.
 */
package timo.ecocloud.laudoC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timo.ecocloud.EcoTest;
import timo.ecocloud.LoginActivity;
import timo.ecocloud.MainActivity;
import timo.ecocloud.R;
import timo.ecocloud.laudoC.activities.*;
import timo.ecocloud.laudoC.dbs.DBHelperCTipoParametros;

/** Model C reports (jobs 21, 20 and 23) of a doctor with one clinic, from the agenda as a user goes. */
public class LaudoCTest extends EcoTest {
    /**
     * The doctor's registration number: it is marked paid on the server before login, passed as
     * the login name, and expected again in the preview's CRM text.
     */
    private static final String CRM_C = "135790";
    /**
     * Controller of the MainActivity built by login; it stays null until login runs, so every
     * helper that reads the agenda needs login first.
     */
    private ActivityController<MainActivity> main;

    /** The screen `from` started last of that class (skipping guides), its extras crossing a Parcel. */
    private static Intent started(Activity from, Class<? extends Activity> wanted) {
        // Pops recorded intents until one names the wanted class, so each intent is consumed once
        // and a later call looks further down the queue; the assertion fails as soon as the queue
        // runs dry.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + wanted.getSimpleName() + " started", intent);
        } while (!wanted.getName().equals(intent.getComponent().getClassName()));
        // Writing the intent to a Parcel and reading it back makes extras go through the same
        // marshalling a device would apply, and gives the new screen its own Intent object.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the parcel position at the end; rewinding to zero lets createFromParcel
        // read from the first byte.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static <T extends Activity> T open(Activity from, Class<T> wanted) {
        // setup() drives the new activity through create, start and resume, so its views exist
        // when the activity is returned.
        return Robolectric.buildActivity(wanted, started(from, wanted)).setup().get();
    }

    /** Hands the result of the finished screen back to the one that started it. */
    private static void returnTo(Activity caller, Activity finished) {
        // Failing here when the screen did not finish keeps a test from delivering a result the
        // app never produced.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent lets the caller's shadow match the pending request, and
        // the result code and data are the ones the finished screen set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idleFor(1);
    }

    private ListView agenda() {
        // The agenda fills after MainActivity is set up, so this waits for the list both to exist
        // and to hold at least one row.
        waitUntil(() -> main.get().findViewById(R.id.horarios_lv) != null && ((ListView) main.get().findViewById(R.id.horarios_lv)).getCount() > 0);
        return main.get().findViewById(R.id.horarios_lv);
    }

    /** The agenda row's report note (empty when hidden) and status icon, as "note|icon". */
    private String agendaRow(int row) {
        // A null convertView makes the adapter build a fresh row, so the note and icon reflect the
        // current data rather than a recycled view.
        View line = agenda().getAdapter().getView(row, null, agenda());
        TextView info = line.findViewById(R.id.tv_info_laudando);
        ImageView status = line.findViewById(R.id.line_horario_iv_status);
        // The icon is compared by the resource it was created from; a sent report, for example,
        // yields "|" followed by the status_green mipmap id.
        return (info.getVisibility() == View.VISIBLE ? info.getText() : "") + "|" + shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private void login() {
        // The account is marked paid before logging in, so the server treats the doctor as paid
        // from the first request.
        server.store().setPaid(CRM_C);
        LoginActivity login = login(CRM_C, 18, "eco789");
        // Login starts its next screen after a server reply, so the test waits for a started
        // intent before started() looks for MainActivity.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup();
    }

    /** Back on the agenda, which reloads the day. */
    private void backToAgenda() {
        // Running the whole pause, stop, restart, resume sequence keeps the callback order Android
        // uses when another screen closes over the agenda.
        main.pause().stop().restart().resume();
        idleFor(1);
    }

    /** Agenda row -> confirm -> the report form, with a report kept for later restored. */
    private LaudarCActivity openLaudo(int row) {
        // Tapping a row brings up a confirmation dialog; only its positive button starts
        // LaudarCActivity.
        ListView lv = agenda();
        // The fresh row view is passed with the position used as both position and id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1);
        LaudarCActivity laudar = open(main.get(), LaudarCActivity.class);
        // The form builds its pager after setup, so callers would find no tabs without this wait.
        waitUntil(() -> ((ViewPager) laudar.findViewById(R.id.pager)).getAdapter() != null);
        return laudar;
    }

    private static EditText medida(Activity laudar, String key) {
        // Measure fields sit inside pager pages, so they are found by tag over the whole decor
        // view; the key SEPTO, for example, matches the tag MEDIDAS_KEYSEPTO. An unknown key
        // yields null.
        return laudar.getWindow().getDecorView().findViewWithTag("MEDIDAS_KEY" + key);
    }

    /** The six measures "gerar laudo" requires, and one FE. */
    private static void medidas(Activity laudar, String fe, String feValue) {
        // Keys and values are parallel arrays, and the last slot is the FE field passed in. With
        // USER_FUNCAO_FE_SIMPSON and "62", the first level later shows "FE: 0.62 (Simpson)".
        String[] keys = {"RAIZ_AORTICA", "ATRIO_ESQUERDO", "SEPTO", "DIAMETRO_DIASTOLICO", "PAREDE", "DIAMETRO_SISTOLICO", fe};
        String[] values = {"30", "35", "10", "48.5", "10", "30.2", feValue};
        for (int i = 0; i < keys.length; i++)
            medida(laudar, keys[i]).setText(values[i]);
    }

    /** The first shown text view (or check/radio button) under root whose text starts with text. */
    private static TextView find(View root, String text) {
        // The search is depth-first and pre-order and skips views that are not shown. CheckBox and
        // RadioButton extend TextView, so their labels match too. A prefix match means "Fluxo
        // transvalvar" also finds "Fluxo transvalvar aórtico normal", and whichever comes first
        // wins.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(text))
            return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Taps the row of the phrase list showing text: its check/radio button, its own listener or the list's. */
    private static TextView pick(Activity activity, String text) {
        ListView lv = activity.findViewById(R.id.lv_frases);
        // Only rows attached to the list are searched, so a row scrolled out of view cannot be
        // picked; its adapter position is the first visible position plus the child index.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = find(lv.getChildAt(i), text);
            if (tv != null) {
                // A row whose button carries its own listener is clicked directly, because a list
                // item click would not reach that listener.
                if (tv.hasOnClickListeners())
                    tv.performClick();
                else
                    lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
                idleFor(1);
                return tv;
            }
        }
        // Reaching here means no attached row starts with the text.
        throw new AssertionError("no row " + text + " in " + activity.getClass().getSimpleName());
    }

    /** The phrase category (Frases tab) at that position opens its first level. */
    private static <T extends Activity> T categoria(LaudarCActivity laudar, int position, Class<T> level) {
        ((ListView) laudar.findViewById(R.id.lv_frases)).performItemClick(null, position, position);
        // The item click passes no view, so this relies on the category listener acting on the
        // position alone; the level it started is then built from its recorded intent.
        return open(laudar, level);
    }

    /** Whether a tap on that row of the phrase list starts no screen. */
    private static boolean opensNothing(Activity activity, int row) {
        while (shadowOf(activity).getNextStartedActivity() != null); // screens started before
        ((ListView) activity.findViewById(R.id.lv_frases)).performItemClick(null, row, row);
        // peek leaves the intent queued, so a screen started by the tap still makes this return
        // false.
        return shadowOf(activity).peekNextStartedActivity() == null;
    }

    /**
     * Passing through page 1 makes the move to page 2 a real page change even when the pager
     * already shows page 2; ViewPager ignores a request for the current page.
     */
    private static DragSortListView comentarios(LaudarCActivity laudar) {
        ((ViewPager) laudar.findViewById(R.id.pager)).setCurrentItem(1);
        ((ViewPager) laudar.findViewById(R.id.pager)).setCurrentItem(2);
        idleFor(1);
        return laudar.findViewById(R.id.lv_comentarios);
    }

    /** A fresh view of the comment row (its listeners set as the list sets them). */
    private static TextView comentario(DragSortListView lv, int position) {
        // A null convertView gives a row whose click listeners are set the way the adapter sets
        // them for that position.
        return lv.getInputAdapter().getView(position, null, lv).findViewById(R.id.tv_frase);
    }

    /** The comments as listed, a hidden one in brackets. */
    private static List<String> comentariosListados(LaudarCActivity laudar) {
        DragSortListView lv = comentarios(laudar);
        List<String> list = new ArrayList<>();
        // The last adapter row is the one that adds a comment (addComentario clicks it), so it is
        // left out of the listing.
        for (int i = 0; i < lv.getInputAdapter().getCount() - 1; i++) {
            TextView tv = comentario(lv, i);
            // Grey text marks a hidden comment; after hiding row 0, for example, it is listed as
            // "[Hipertrofia concêntrica do VE.]".
            list.add(tv.getCurrentTextColor() == 0xffcccccc ? "[" + tv.getText() + "]" : tv.getText().toString());
        }
        return list;
    }

    /** Opens the comment row's menu and picks the item. */
    private static void menuDoComentario(LaudarCActivity laudar, int position, int item) {
        DragSortListView lv = comentarios(laudar);
        ((View) comentario(lv, position).getParent()).findViewById(R.id.popup).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup lists MenuItem objects; the one with the wanted id is clicked by position. An
        // id that is not there clicks nothing and does not fail.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item)
                menu.performItemClick(null, i, i);
        }
        idleFor(1);
    }

    private static void addComentario(LaudarCActivity laudar, String text) {
        DragSortListView lv = comentarios(laudar);
        // Clicking the trailing add row starts ControllerFraseCActivity, and saving there adds the
        // typed text as a new comment.
        comentario(lv, lv.getInputAdapter().getCount() - 1).performClick();
        ControllerFraseCActivity novo = open(laudar, ControllerFraseCActivity.class);
        type(novo, R.id.value_frase, text);
        click(novo, R.id.save_frase);
    }

    private static void dialogButton(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        idleFor(1);
    }

    @Test
    public void writesIdentifiesPreviewsAndSendsACReport() {
        login();
        LaudarCActivity laudar = openLaudo(0);
        // Generating with empty measures reports the measures first; only once they are filled
        // does the missing comment get reported.
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        assertEquals("É necessário preencher todas as medidas", lastToast());
        medidas(laudar, "USER_FUNCAO_FE_SIMPSON", "62");
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        assertEquals("Escolha um comentário na aba de frases", lastToast());

        // Frases: one choice (Espessura), several (Valvas > Fluxos > Velocidades), the doctor's own topics
        assertEquals("FE: 0.62 (Simpson)", text(categoria(laudar, 2, NivelUmCActivity.class), R.id.medidas_on_top));
        ((ListView) laudar.findViewById(R.id.lv_frases)).performItemClick(null, 1, 1); // a patient without weight
        // Consuming this intent by hand lets the test blank the patient's weight in the JSON
        // extra. The level built from it must still show the Espessura header.
        Intent semPeso = started(laudar, NivelUmCActivity.class);
        semPeso.putExtra(NivelUmCActivity.DADOS_USUARIO, semPeso.getStringExtra(NivelUmCActivity.DADOS_USUARIO).replace("\"peso\":\"68\"", "\"peso\":\"\""));
        assertTrue(text(Robolectric.buildActivity(NivelUmCActivity.class, semPeso).setup().get(), R.id.medidas_on_top).startsWith("Espessura: 0.41"));
        NivelUmCActivity espessura = categoria(laudar, 1, NivelUmCActivity.class);
        assertTrue(text(espessura, R.id.medidas_on_top).startsWith("Espessura: 0.41"));
        // A single-choice category shows radio buttons, and picking one closes the level at once.
        assertTrue(pick(espessura, "Hipertrofia concêntrica") instanceof RadioButton);
        assertTrue(espessura.isFinishing());
        NivelUmCActivity cavidades = categoria(laudar, 0, NivelUmCActivity.class); // a tap beside a phrase's button opens nothing
        assertTrue(opensNothing(cavidades, 0));
        // This row opens a second level, whose first row again starts nothing.
        pick(cavidades, "Ventrículo direito");
        assertTrue(opensNothing(open(cavidades, NivelDoisCActivity.class), 0));
        // a parameter with phrases of its own after a named type (Fluxos: several choices) lists them with one choice
        new DBHelperCTipoParametros(laudar).storeEach(new HashMap<>(Map.of("tipo_parametro_id", "99", "parametro_id", "10", "tipo_parametro", "")));
        NivelUmCActivity valvas = categoria(laudar, 5, NivelUmCActivity.class);
        pick(valvas, "Fluxos transvalvares");
        NivelDoisCActivity fluxos = open(valvas, NivelDoisCActivity.class);
        // Level two shows "Fluxo transvalvar" as a radio button, because the named type makes it a
        // one-choice group.
        assertTrue(find(fluxos.findViewById(R.id.lv_frases), "Fluxo transvalvar") instanceof RadioButton);
        pick(fluxos, "Velocidades");
        NivelTresCActivity velocidades = open(fluxos, NivelTresCActivity.class);
        pick(velocidades, "Fluxo transvalvar aórtico normal");
        // In level three the picks are check boxes, and ticking a phrase also leaves the "Fluxo
        // transvalvar" row ticked.
        assertTrue(((CheckBox) pick(velocidades, "Aceleração do fluxo")).isChecked());
        assertTrue(((CheckBox) find(velocidades.findViewById(R.id.lv_frases), "Fluxo transvalvar")).isChecked());
        NivelNCActivity topico = categoria(laudar, 8, NivelNCActivity.class);
        pick(topico, "Forame oval patente");
        ListView lvTopico = topico.findViewById(R.id.lv_frases); // rows rebound on scrolling: the ticked one stays ticked,
        // Row 1 is built fresh from the adapter after the pick, so the ticked state comes from the
        // adapter's data.
        View recycled = lvTopico.getAdapter().getView(1, null, lvTopico);
        assertTrue(((CheckBox) recycled.findViewById(R.id.its_checkable)).isChecked());
        // The same view is rebound to row 0, the topic row, to check that it swaps which child is
        // visible.
        lvTopico.getAdapter().getView(0, recycled, lvTopico); // and a topic row shows its text in a ticking row's view
        assertEquals(View.VISIBLE + "|" + View.GONE, recycled.findViewById(R.id.tvFrase).getVisibility() + "|" + recycled.findViewById(R.id.its_checkable).getVisibility());
        pick(topico, "Comunicação interatrial");
        pick(open(topico, NivelNCActivity.class), "Comunicação interatrial tipo seio venoso");
        // Only leaf phrases picked appear, in the order they were chosen; rows that just opened a
        // further level add nothing.
        assertEquals(Arrays.asList("Hipertrofia concêntrica do VE.", "Fluxo transvalvar aórtico normal.", "Aceleração do fluxo na via de saída do VE.",
                "Forame oval patente.", "Comunicação interatrial tipo seio venoso."), comentariosListados(laudar));

        // Comentarios: hide, add to the ID, add (typed and from the history), edit, reorder, swipe away
        menuDoComentario(laudar, 0, R.id.ocultar);
        // Adding a comment to the ID leaves it in the comment list and shows a toast naming it.
        menuDoComentario(laudar, 1, R.id.adicionar_id);
        assertEquals("Fluxo transvalvar aórtico normal. adicionado ao ID", lastToast());
        addComentario(laudar, "Paciente em ritmo de fibrilação atrial.");
        DragSortListView lv = comentarios(laudar);
        comentario(lv, lv.getInputAdapter().getCount() - 1).performClick();
        ControllerFraseCActivity controller = open(laudar, ControllerFraseCActivity.class);
        shadowOf(controller).clickMenuItem(R.id.action_add);
        HistoricoComentarioCActivity historico = open(controller, HistoricoComentarioCActivity.class);
        ListView lvHistorico = historico.findViewById(R.id.lv_comentarios);
        // The history opened from the new-comment screen holds four rows at this point.
        assertEquals(4, lvHistorico.getAdapter().getCount());
        TextView janela = lvHistorico.getAdapter().getView(1, null, lvHistorico).findViewById(R.id.tv_comentario);
        assertEquals("Janela acústica limitada.", janela.getText().toString());
        // Tapping a history row returns it to the comment screen, which then finishes on its own
        // and adds it as a comment.
        janela.performClick();
        returnTo(controller, historico);
        assertTrue(controller.isFinishing());
        // Index 2 is "Aceleração do fluxo na via de saída do VE." (the hidden first row still
        // counts), so the edit replaces that text.
        comentario(comentarios(laudar), 2).performClick();
        ControllerFraseCActivity editar = open(laudar, ControllerFraseCActivity.class);
        type(editar, R.id.value_frase, "Aceleração discreta do fluxo na via de saída do VE.");
        click(editar, R.id.save_frase);
        lv = comentarios(laudar);
        // Reordering is only allowed between the two taps of the order button.
        click(laudar, R.id.alterar_ordem);
        // Moving index 4 brings "Comunicação interatrial tipo seio venoso." to the top. Index 5 is
        // then the typed fibrilação comment, which the swipe removes, giving the order checked
        // below.
        lv.moveItem(4, 0);
        click(laudar, R.id.alterar_ordem);
        lv.removeItem(5);
        for (int i = 0; i < 30; i++) { // the list animates the removal frame by frame
            // Under Robolectric, SystemClock.sleep advances the fake clock, and runOneTask runs
            // one queued frame, so thirty steps of 20 ms cover 600 ms of animation.
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(Arrays.asList("Comunicação interatrial tipo seio venoso.", "[Hipertrofia concêntrica do VE.]", "Fluxo transvalvar aórtico normal.",
                "Aceleração discreta do fluxo na via de saída do VE.", "Forame oval patente.", "Janela acústica limitada."), comentariosListados(laudar));
        TextView row = find(comentarios(laudar), "Comunicação interatrial"); // the whole text shows in its row
        // The row must be at least as tall as its text layout plus padding, so a comment spanning
        // several lines is not clipped.
        assertTrue(row.getHeight() >= row.getLayout().getHeight() + row.getTotalPaddingTop() + row.getTotalPaddingBottom());

        // gerar laudo -> ID (+ phrases) -> ver laudo -> enviar
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        IDCActivity id = open(laudar, IDCActivity.class);
        // The ID starts with the comment added to the ID earlier, each entry ending in a newline.
        assertEquals("Fluxo transvalvar aórtico normal.\n", text(id, R.id.activity_laudo_et_id));
        shadowOf(id).clickMenuItem(R.id.action_add);
        IDCAdicionarFrasesActivity adicionar = open(id, IDCAdicionarFrasesActivity.class);
        ListView frasesId = adicionar.findViewById(R.id.ll_lista_frases);
        // Adapter row 1 is a Switch; checking it and going back appends its phrase to the ID text.
        Switch hipertrofia = frasesId.getAdapter().getView(1, null, frasesId).findViewById(R.id.sv_item);
        assertEquals("Hipertrofia ventricular esquerda concêntrica.", hipertrofia.getText().toString());
        hipertrofia.setChecked(true);
        adicionar.onBackPressed();
        returnTo(id, adicionar);
        String idText = "Fluxo transvalvar aórtico normal.\nHipertrofia ventricular esquerda concêntrica.\n";
        assertEquals(idText, text(id, R.id.activity_laudo_et_id));
        click(id, R.id.activity_laudo_bt_ver_laudo);
        LaudoGeradoCActivity preview = open(id, LaudoGeradoCActivity.class);
        // The preview header joins the clinic, patient, doctor and CRM with state from the
        // server's data.
        assertEquals("Clínica Eco Niterói|Maria Oliveira|Dr. Rafael Lima|CRM 135790/RJ", text(preview, R.id.laudo_gerado_tv_clinica_name) + "|"
                + text(preview, R.id.laudo_gerado_tv_patient_name) + "|" + text(preview, R.id.laudo_gerado_tv_doctor_name) + "|" + text(preview, R.id.laudo_gerado_tv_crm));
        // Each measure row holds three cells: the name, the value with its unit, and the reference
        // range.
        ViewGroup raiz = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.table_medidas)).getChildAt(1);
        assertEquals("Raiz aórtica 30 mm 20 - 34", ((TextView) raiz.getChildAt(0)).getText() + " " + ((TextView) raiz.getChildAt(1)).getText() + " "
                + ((TextView) raiz.getChildAt(2)).getText());
        assertEquals(7, ((ViewGroup) preview.findViewById(R.id.table_medidas)).getChildCount());
        // The hidden Hipertrofia comment is left out of the preview, and the others follow the
        // edited order.
        assertEquals("Comunicação interatrial tipo seio venoso.\nFluxo transvalvar aórtico normal.\nAceleração discreta do fluxo na via de saída do VE.\n"
                + "Forame oval patente.\nJanela acústica limitada.\n", text(preview, R.id.laudo_gerado_tv_comentarios_observacao));
        assertEquals(idText, text(preview, R.id.laudo_gerado_tv_id));
        shadowOf(preview).clickMenuItem(R.id.action_send_laudo);
        SendLaudoCActivity send = open(preview, SendLaudoCActivity.class);
        ((Switch) send.findViewById(R.id.activity_send_laudo_sw_paciente)).setChecked(true);
        shadowOf(send).clickMenuItem(R.id.action_send_laudo);
        waitUntil(send::isFinishing);
        assertEquals("Laudo enviado com sucesso", lastToast());
        // Results unwind in reverse order of opening: send to preview, preview to ID, ID to the
        // form, each of which must be finishing.
        returnTo(preview, send);
        returnTo(id, preview);
        returnTo(laudar, id);
        assertTrue(laudar.isFinishing());

        assertEquals("maria.oliveira@example.com 31", server.store().outbox().get(0).to + " " + server.store().outbox().get(0).consultaId);
        assertEquals("1", server.store().consulta("31").get("status").getAsString());
        // The "62" typed as the Simpson FE is stored on the server as 0.62.
        assertEquals(0.62, server.store().relatorio("31").get("FE_simpson").getAsDouble(), 0.001);
        // Each entry is parameter/type/phrase ids from the structured report, sorted.
        assertEquals(Arrays.asList("10/14/30", "10/14/31", "5/6/9"), filed(server.store().relatorio("31")));
        backToAgenda();
        // Once the report is sent, the row shows no note and the green icon.
        assertEquals("|" + R.mipmap.status_green, agendaRow(0));

        // the next patient's report starts with none of the doctor's own phrases ticked
        assertFalse(((CheckBox) find(categoria(openLaudo(1), 8, NivelNCActivity.class).findViewById(R.id.lv_frases), "Forame oval patente")).isChecked());
    }

    /** The chosen phrases of the server's structured report, as parameter/type/phrase ids ("-" for a level left empty). */
    private static List<String> filed(JsonObject relatorio) {
        List<String> filed = new ArrayList<>();
        // Only the first element of "frases" is walked, through its categories and their
        // parameters.
        for (JsonElement categoria : relatorio.getAsJsonArray("frases").get(0).getAsJsonObject().getAsJsonArray("categorias"))
            for (JsonElement parametro : categoria.getAsJsonObject().getAsJsonArray("parametros")) {
                JsonArray tipos = parametro.getAsJsonObject().getAsJsonArray("tipos_parametros");
                // A parameter without "tipos_parametros" still runs the loop once, giving "-" for
                // the type; a type without "frases" likewise gives "-" for the phrase. For
                // example, parameter 5, type 6, phrase 9 gives "5/6/9".
                for (int t = 0; t < (tipos == null ? 1 : tipos.size()); t++) {
                    JsonArray frases = tipos == null ? null : tipos.get(t).getAsJsonObject().getAsJsonArray("frases");
                    for (int f = 0; f < (frases == null ? 1 : frases.size()); f++)
                        filed.add(parametro.getAsJsonObject().get("parametro_id").getAsString()
                                + "/" + (tipos == null ? "-" : tipos.get(t).getAsJsonObject().get("tipo_parametro_id").getAsString())
                                + "/" + (frases == null ? "-" : frases.get(f).getAsJsonObject().get("frase_laudo_id").getAsString()));
                }
            }
        // Sorting makes the comparison independent of the order the server returns its arrays in.
        Collections.sort(filed);
        return filed;
    }

    @Test
    public void keepsAReportForLaterResumesItAndDiscardsIt() {
        login();
        LaudarCActivity laudar = openLaudo(0);
        // The subjective FE is used here instead of Simpson, and its value must come back when the
        // report is resumed.
        medidas(laudar, "USER_FUNCAO_FE_SUBJETIVA", "55");
        pick(categoria(laudar, 1, NivelUmCActivity.class), "Remodelamento concêntrico");
        addComentario(laudar, "Ritmo sinusal.");
        menuDoComentario(laudar, 0, R.id.ocultar);
        // With row 0 hidden, moving index 1 to the top puts "Ritmo sinusal." first; the order
        // button is not pressed here.
        comentarios(laudar).moveItem(1, 0);
        pick(categoria(laudar, 8, NivelNCActivity.class), "Forame oval patente");
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        IDCActivity id = open(laudar, IDCActivity.class);
        type(id, R.id.activity_laudo_et_id, "Remodelamento concêntrico do VE.");
        // The up button on the ID screen returns the typed ID text to the form, which keeps it
        // with the report.
        shadowOf(id).clickMenuItem(android.R.id.home);
        returnTo(laudar, id);
        laudar.onBackPressed();
        dialogButton(DialogInterface.BUTTON_NEUTRAL); // "Laudar depois"
        assertTrue(laudar.isFinishing());

        backToAgenda();
        laudar = openLaudo(0);
        laudar.onBackPressed();
        dialogButton(DialogInterface.BUTTON_NEUTRAL); // kept again without opening the ID screen
        backToAgenda();
        // A report kept for later shows this note and the yellow icon.
        assertEquals("Laudo em andamento|" + R.mipmap.status_yellow, agendaRow(0));
        laudar = openLaudo(0);
        // The kept measures come back into their fields: the septum "10" and the subjective FE
        // "55".
        assertEquals("10|55", medida(laudar, "SEPTO").getText() + "|" + medida(laudar, "USER_FUNCAO_FE_SUBJETIVA").getText());
        NivelNCActivity topico = categoria(laudar, 8, NivelNCActivity.class); // the doctor's own phrase comes back ticked
        assertTrue(((CheckBox) find(topico.findViewById(R.id.lv_frases), "Forame oval patente")).isChecked());
        // A second tap unticks the phrase, and the next check expects no Forame comment in the
        // list.
        pick(topico, "Forame oval patente");
        assertEquals(Arrays.asList("Ritmo sinusal.", "[Remodelamento concêntrico do VE.]"), comentariosListados(laudar));
        // The restored single choice is ticked again; picking Hipertrofia replaces it, and the
        // preview later lists it after "Ritmo sinusal.".
        assertTrue(((RadioButton) find(categoria(laudar, 1, NivelUmCActivity.class).findViewById(R.id.lv_frases), "Remodelamento")).isChecked());
        pick(categoria(laudar, 1, NivelUmCActivity.class), "Hipertrofia concêntrica");
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        id = open(laudar, IDCActivity.class);
        // The ID typed before the report was kept is restored.
        assertEquals("Remodelamento concêntrico do VE.\n", text(id, R.id.activity_laudo_et_id));
        click(id, R.id.activity_laudo_bt_ver_laudo);
        LaudoGeradoCActivity preview = open(id, LaudoGeradoCActivity.class);
        preview.onBackPressed();
        // Backing out of the preview and choosing "Guardar" stores the report as guarded.
        dialogButton(DialogInterface.BUTTON_POSITIVE); // "Guardar"
        returnTo(id, preview);
        returnTo(laudar, id);
        assertTrue(laudar.isFinishing());

        // a guarded report reopens on its preview; sending it removes what was kept
        backToAgenda();
        assertEquals("Laudo guardado|" + R.mipmap.status_yellow, agendaRow(0));
        laudar = openLaudo(0);
        // A guarded report skips the form's tabs: LaudarCActivity starts the preview itself.
        preview = open(laudar, LaudoGeradoCActivity.class);
        assertEquals("Ritmo sinusal.\nHipertrofia concêntrica do VE.\n", text(preview, R.id.laudo_gerado_tv_comentarios_observacao));
        assertEquals("Remodelamento concêntrico do VE.\n", text(preview, R.id.laudo_gerado_tv_id));
        shadowOf(preview).clickMenuItem(R.id.action_send_laudo);
        SendLaudoCActivity send = open(preview, SendLaudoCActivity.class);
        shadowOf(send).clickMenuItem(R.id.action_send_laudo);
        waitUntil(send::isFinishing);
        // After this send, the server's report for consulta 31 holds only this entry.
        assertEquals(Arrays.asList("5/6/9"), filed(server.store().relatorio("31")));
        returnTo(preview, send);
        returnTo(laudar, preview);
        assertTrue(laudar.isFinishing());
        backToAgenda();
        assertEquals("|" + R.mipmap.status_green, agendaRow(0));

        // another patient's report, kept without an ID of its own, then discarded by "Sim"
        laudar = openLaudo(1);
        medidas(laudar, "USER_FUNCAO_FE_SIMPSON", "60");
        addComentario(laudar, "Ritmo sinusal.");
        laudar.onBackPressed();
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        backToAgenda();
        laudar = openLaudo(1);
        assertEquals("60", medida(laudar, "USER_FUNCAO_FE_SIMPSON").getText().toString());
        shadowOf(laudar).clickMenuItem(R.id.action_gerar_laudo);
        // The new report never had an ID typed, so the ID screen opens empty.
        assertEquals("", text(open(laudar, IDCActivity.class), R.id.activity_laudo_et_id));
        laudar.onBackPressed();
        // The positive button on the form's back dialog discards the kept report, so the row
        // returns to the red icon with no note.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        backToAgenda();
        assertEquals("|" + R.mipmap.status_red, agendaRow(1));
    }
}
