/*
 * Robolectric tests that drive MainActivity's agenda through its drawer, clinic tabs, calendar
 * dialog, patient history and generated-report screens, and check what the user sees against the
 * data the test server serves. Small helpers read the screen the way a user would. menu presses a
 * drawer button by its position in MENU, tab finds the list of the HorariosFragment really placed
 * in the pager, and rows turns each adapter row into a "name time icon [note]" string that
 * waitForRows polls for. online swaps the shadow ConnectivityManager's active network, so one test
 * can see both the offline and the online paths of the same screen.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.roomorama.caldroid.CalendarHelper.convertDateToDateTime;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timo.ecocloud.commons.activities.ActivitySendLaudo;
import timo.ecocloud.commons.dbs.DBHelperKeepLaudosEmAndamento;
import timo.ecocloud.fragments.DBHelperAgendaOffline;
import timo.ecocloud.fragments.HorariosFragment;
import timo.ecocloud.supports.UserDefaults;

/** Jobs 5 (main screen and drawer), 6 (day agenda), 7 (calendar), 8 (patient history) and 9 (finished report). */
public class AgendaTest extends DrawerTest {

    /**
     * Drawer buttons in the order menu() indexes them: 0 is the agenda, 1 the measures list, 2 to
     * 7 the other screens and 8 ends the session. Tests pass these positions, so reordering the
     * array changes which screen every call opens.
     */
    private static final int[] MENU = {R.id.menu_bt_agenda, R.id.menu_bt_lista_medidas, R.id.menu_bt_assinatura,
            R.id.menu_bt_cadastro_paciente, R.id.menu_bt_cadastro_clinica, R.id.menu_bt_cadastro_secretaria,
            R.id.menu_bt_selecionar_modelo, R.id.menu_bt_fale_conosco, R.id.menu_bt_encerrar_sessao};

    /**
     * The button is looked up inside the first child of the drawer fragment's ListView, and the
     * main looper is idled afterwards so the work the click posts has run before the caller
     * asserts.
     */
    private static void menu(MainActivity main, int item) {
        ((ListView) main.getmNavigationDrawerFragment().getView()).getChildAt(0).findViewById(MENU[item]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the shown agenda's tab (null until the tab is built). */
    private static ListView tab(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.pagerHorarios);
        // Checking that the fragment's view is a direct child of the current pager keeps a
        // HorariosFragment for the same position but not in the pager from being read.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HorariosFragment && ((HorariosFragment) f).getPosition() == tab && f.getView() != null
                    && f.getView().getParent() == pager)
                return f.getView().findViewById(R.id.horarios_lv);
        }
        // Returned while no matching fragment has a view yet; rows treats this as an empty tab
        // rather than failing.
        return null;
    }

    /** Each row of the tab as the user sees it: name, time, status icon and the "in progress" note when shown. */
    private static List<String> rows(MainActivity main, int tab) {
        List<String> rows = new ArrayList<>();
        ListView list = tab(main, tab);
        // The null checks are repeated on every pass, so a tab still being built yields an empty
        // list instead of an exception, and waitForRows can keep polling.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so nothing left over from
            // another row shows in the text read.
            View row = list.getAdapter().getView(i, null, list);
            TextView info = row.findViewById(R.id.tv_info_laudando);
            // The icon is identified by the resource it was created from and reported by entry
            // name, so expected strings read like "status_red" rather than a colour value.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.line_horario_iv_status)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.line_horario_tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.line_horario_tv_time)).getText() + " "
                    + main.getResources().getResourceEntryName(icon)
                    + (info.getVisibility() == View.VISIBLE ? " " + info.getText() : ""));
        }
        return rows;
    }

    /**
     * Passing null leaves the app with no active network; passing the NetworkInfo saved earlier
     * brings it back online.
     */
    private static void online(Context context, NetworkInfo network) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /**
     * Start of the day, in the default zone, that many days from today; day(-30) is midnight
     * thirty days ago. Used as the key for calendar marks and as the date handed to the calendar
     * listener.
     */
    private static Date day(int days) {
        return Date.from(LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static void waitForRows(MainActivity main, int tab, String... expected) {
        try {
            // If the wait gives up, assertEquals first reports the expected and the actual rows
            // side by side; the original error is rethrown only when the rows happen to match by
            // then.
            waitUntil(() -> rows(main, tab).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), rows(main, tab));
            throw e;
        }
    }

    /** The message of the AlertDialog shown last ("" for none). */
    private static String alertMessage() {
        // Both "no dialog" and "dialog without a message" give "", so waiting on a non-empty
        // message waits for a dialog that actually has text.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    @Test
    public void theDayHasATabPerClinicWithItsConsultationsAndIsCachedForOffline() {
        MainActivity main = openMain();
        // The second clinic's tab is waited on first, so both clinics' days are loaded before the
        // offline cache is checked.
        waitForRows(main, 1, "Ana Costa 14:00 status_red");
        // At least four consultations must be in the offline table before going offline, or the
        // offline reload below would have nothing to show.
        waitUntil(() -> new DBHelperAgendaOffline(main).all().size() >= 4);
        // The tab strip's first child holds one TextView per clinic, in the order the clinics
        // come.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabsHorarios)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Clínica Coração Paulista", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Instituto do Coração de Campinas", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.customColorBlueDark), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        // Records report 2 as being written. After the reload, Maria Oliveira's row turns yellow
        // and shows the in-progress note, which is how the record is matched to her consultation.
        HashMap<String, String> laudando = new HashMap<>();
        laudando.put(DBHelperKeepLaudosEmAndamento.LAUDO_ID, "2");
        laudando.put(DBHelperKeepLaudosEmAndamento.SAVE_TYPE, DBHelperKeepLaudosEmAndamento.SAVE_TYPE_LAUDANDO);
        new DBHelperKeepLaudosEmAndamento(main).storeEach(laudando);
        // Going offline before reopening the agenda makes the rows come from DBHelperAgendaOffline
        // instead of the server.
        online(main, null);
        menu(main, 0);
        waitForRows(main, 0, "João Pereira 08:00 status_red", "Maria Oliveira 08:30 status_yellow Laudo em andamento");
        assertEquals(Arrays.asList("Ana Costa 14:00 status_red"), rows(main, 1));
        // a row the list hands on to another patient shows only that patient's note and time colour
        ListView list = tab(main, 0);
        // Row 1's view, which shows the note, is handed in as the recycled view for row 0; the
        // adapter must hide the note again for João Pereira.
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_info_laudando).getVisibility());
        // Converting back to Maria's row must set her time colour again, not keep the colour left
        // by row 0.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(ContextCompat.getColor(main, R.color.customColorBlue), ((TextView) row.findViewById(R.id.line_horario_tv_time)).getCurrentTextColor());
    }

    @Test
    public void anUnpaidAccountWithItsTrialOverIsLoggedOutAndAServerErroIsShown() {
        LoginActivity login = login(CRM, 25, PASSWORD);
        // The login screen starts its next screen asynchronously, so the test waits for that start
        // before taking it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity unpaid = next(login, MainActivity.class);
        // The unpaid account's MainActivity finishes itself and shows the trial-ended toast.
        waitUntil(unpaid::isFinishing);
        assertTrue(ShadowToast.showedToast("Seu período de teste terminou em 31/01/2025. Efetue o pagamento para continuar usando o aplicativo."));
        next(unpaid, LoginActivity.class);
        // Any other starts queued by the finished screen are dropped, so they cannot be taken by a
        // later next call.
        shadowOf(unpaid).clearNextStartedActivities();
        assertFalse(new UserDefaults(unpaid).hasKey("UserLoginCompletedTAG"));

        MainActivity main = openMain();
        // A token the server does not accept makes the next agenda load answer with the
        // session-expired alert.
        new UserDefaults(main).write("UserTokenTAG", "expirado");
        menu(main, 0);
        waitUntil(() -> !alertMessage().isEmpty());
        assertEquals("Sua sessão expirou. Entre novamente no aplicativo.", alertMessage());
    }

    @Test
    public void drawerItemsOpenTheirScreensOfflineOnlyTheMeasuresAndTheLastLogsOut() {
        MainActivity main = openMain();
        Class<?>[] screens = {ListaMedidasActivity.class, AssinaturaActivity.class, CadastroPacienteActivity.class,
                CadastroClinicaActivity.class, CadastroSecretariaActivity.class, SelecionarLaudoActivity.class, FaleConoscoActivity.class};
        // The original network is kept so the second pass can restore it after the offline pass.
        NetworkInfo network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Pass 0 runs with no network, pass 1 with the original network; each pass presses drawer
        // items 1 to 7.
        for (int online = 0; online < 2; online++) {
            online(main, online == 0 ? null : network);
            for (int item = 1; item <= 7; item++) {
                menu(main, item);
                Intent started = shadowOf(main).getNextStartedActivity();
                // Offline, only item 1 (the measures list) opens. Items 2 to 7 start nothing and
                // show the online-only toast.
                if (online == 0 && item > 1) {
                    assertNull(started);
                    assertEquals("Você precisar estar online para executar essa ação.", lastToast());
                } else {
                    // screens starts at item 1, since item 0 (the agenda) is not pressed in the
                    // loop.
                    assertEquals(screens[item - 1].getName(), started.getComponent().getClassName());
                }
            }
        }
        // Item 8 ends the session: the main screen finishes, LoginActivity opens and the
        // login-completed flag is removed.
        menu(main, 8);
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
        assertFalse(new UserDefaults(main).hasKey("UserLoginCompletedTAG"));
    }

    @Test
    public void calendarMarksTodayAndTheConsultationDaysAndPickingADayLoadsIt() {
        MainActivity main = openMain();
        // The calendar is opened only after its date map has entries, that is, once the agenda's
        // days have been marked.
        waitUntil(() -> !main.getDialogCaldroidFragment().getBackgroundForDateTimeMap().isEmpty());
        shadowOf(main).clickMenuItem(R.id.action_show_calendario);
        shadowOf(Looper.getMainLooper()).idle();
        CaldroidFragment calendar = main.getDialogCaldroidFragment();
        assertTrue(calendar.getDialog().isShowing());
        int red = ContextCompat.getColor(main, R.color.customColorRed), blue = ContextCompat.getColor(main, R.color.customColorBlue);
        // Today is marked red, and the consultation days 10 and 30 days back are marked blue.
        // Yesterday, with no consultation, has no mark.
        for (int days : new int[]{0, -10, -30})
            assertEquals(days == 0 ? red : blue, ((ColorDrawable) calendar.getBackgroundForDateTimeMap().get(convertDateToDateTime(day(days)))).getColor());
        assertNull(calendar.getBackgroundForDateTimeMap().get(convertDateToDateTime(day(-1))));

        // The listener is called directly, as a tap on that date would. The agenda reloads for
        // that day and the dialog is removed.
        calendar.getCaldroidListener().onSelectDate(day(-30), null);
        waitForRows(main, 0, "João Pereira 09:00 status_green");
        assertFalse(calendar.isAdded());

        ListView list = tab(main, 0);
        // Clicking the finished (green) consultation opens the generated-report screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        LaudoGeradoWebViewActivity pdf = next(main, LaudoGeradoWebViewActivity.class);
        // the storage permissions granted in the screen's dialog: the report is downloaded
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(pdf.getApplication()).grantPermissions(storage);
        // A zero-filled int[2] is PERMISSION_GRANTED for both storage permissions, so the screen
        // goes on to enqueue the report download.
        pdf.onRequestPermissionsResult(1, storage, new int[2]);
        assertTrue(((DownloadManager) pdf.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query()).moveToFirst());
        shadowOf(pdf).clickMenuItem(R.id.action_send_laudo);
        Intent send = shadowOf(pdf).getNextStartedActivity();
        assertEquals(ActivitySendLaudo.class.getName(), send.getComponent().getClassName());
        // The send screen receives the clicked consultation's id, "4".
        assertEquals("4", send.getStringExtra("consulta_id"));

        // the doctor leaves on his second clinic's tab; the next one, with one clinic, sees his own days marked
        waitUntil(() -> main.getDialogCaldroidFragment() != calendar && !main.getDialogCaldroidFragment().getBackgroundForDateTimeMap().isEmpty());
        ((ViewPager) main.findViewById(R.id.pagerHorarios)).setCurrentItem(1);
        menu(main, 8);
        next(main, LoginActivity.class);
        // The other account is marked paid so its login passes the payment check.
        server.store().setPaid("246810");
        LoginActivity login = login("246810", 25, "eco246");
        // The one-element array lets the lambda keep the intent it polled; starts that are not
        // MainActivity are skipped until one is.
        Intent[] started = new Intent[1]; // the old agenda may still start a screen of its own on the way
        waitUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        // The second doctor's MainActivity is built from the very intent the login produced.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // Passing requires the second doctor's own consultation day, a week back, to be marked.
        waitUntil(() -> next.getDialogCaldroidFragment().getBackgroundForDateTimeMap().containsKey(convertDateToDateTime(day(-7))));
    }

    @Test
    public void historyListsThePatientsReportsNewestFirstAndARowShowsItsDownloadedPdf() throws Exception {
        MainActivity main = openMain();
        waitForRows(main, 0, "João Pereira 08:00 status_red", "Maria Oliveira 08:30 status_red");
        ListView agenda = tab(main, 0);
        // The history button of João Pereira's row opens his report history.
        agenda.getAdapter().getView(0, null, agenda).findViewById(R.id.ib_historicos).performClick();
        HistoricoPacienteActivity history = next(main, HistoricoPacienteActivity.class);
        ListView list = history.findViewById(R.id.lv_laudos_historicos);
        waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.line_horario_data)).getText() + " "
                    + ((TextView) row.findViewById(R.id.line_horario_tv_name_historico)).getText());
        }
        // Dates are shown on two lines: day/month, then the year.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM\nyyyy");
        // Newest first: the report from 10 days ago comes before the one from 30 days ago.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(10).format(format) + " Ecocardiograma - Ecoestresse",
                LocalDate.now().minusDays(30).format(format) + " Ecocardiograma - Transtorácico"), rows);

        // Permissions are granted before the click, so the report screen can download at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        LaudoGeradoWebViewActivity pdf = next(history, LaudoGeradoWebViewActivity.class);
        // The first history row opens consultation 6's report.
        assertEquals("6", pdf.getIntent().getStringExtra("CONSULTA_ID"));

        // DownloadManager's part: fetch the enqueued address into the destination, then report it complete
        DownloadManager downloads = (DownloadManager) pdf.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        // The request is found by the id in the first queued row of the download queue.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID))));
        File file = new File(request.getDestination().getPath());
        // The report is saved as laudo/<consultation id>.pdf under the public Downloads folder.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "laudo/6.pdf"), file);
        file.getParentFile().mkdirs();
        // Does the download itself: the bytes at the request's URI are written to its destination,
        // as DownloadManager would.
        Files.write(file.toPath(), new URL(request.getUri().toString()).openStream().readAllBytes());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the request's id; idling the looper delivers it before
        // the view is checked.
        pdf.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        shadowOf(Looper.getMainLooper()).idle();

        PDFView view = pdf.findViewById(R.id.pdfView);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The viewer is labelled with the downloaded file's name.
        assertEquals("6.pdf", view.getText().toString());
        // ISO-8859-1 maps each byte to one character, so the "%PDF" header is checked byte for
        // byte.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
