/*
 * Robolectric tests for three registration forms: the patient with a consultation, the clinic, and
 * the secretary. Each test fills a form through its pick dialogs and typed fields, checks the
 * toast a missing or bad field gives, and saves through the menu item. It then follows the result
 * into the agenda, the stored user defaults or the server. LEGACY graphics lets shadow bitmaps
 * report the file path or stream they were decoded from, which the logo checks rely on.
 */
package timo.ecocloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import com.google.gson.JsonArray;

import hirondelle.date4j.DateTime;

import okhttp3.OkHttpClient;

import timo.ecocloud.supports.UserDefaults;
import timo.ecocloud.supports.Utils;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CadastroTest extends DrawerTest {

    /**
     * Idling after the menu click lets the validation toast or the save request happen before the
     * caller asserts.
     */
    private static void save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_finalizar_cadastro);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CaldroidFragment calendar(CadastroPacienteActivity cad) {
        // The consultation-date calendar is the fragment added under this tag.
        return (CaldroidFragment) cad.getSupportFragmentManager().findFragmentByTag("CalendarCadastroPaciente");
    }

    @Test
    public void consultationIsRegisteredAndShowsInTheDaysAgenda() throws Exception {
        // the Paulista clinic closes today at 12:15, and tomorrow's weekday has hours that end where they start
        Field stored = server.store().getClass().getDeclaredField("clinicas");
        stored.setAccessible(true);
        // The first clinic's hours are indexed from Sunday as 0, so DAY_OF_WEEK - 1 is today's
        // entry and DAY_OF_WEEK % 7 is tomorrow's; on a Saturday (7) tomorrow is entry 0.
        JsonArray hours = ((JsonArray) stored.get(server.store())).get(0).getAsJsonObject().getAsJsonArray("expedientes");
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Closing today at 12:15 leaves 12:00 as the last half-hour slot offered.
        hours.get(weekday - 1).getAsJsonObject().addProperty("fim_expediente", "12:15:00");
        // An end equal to the start gives that weekday no hours, so every such day this month must
        // be disabled.
        hours.get(weekday % 7).getAsJsonObject().addProperty("fim_expediente", "08:00:00");
        MainActivity main = openMain();
        CadastroPacienteActivity cad = drawer(main, 3, CadastroPacienteActivity.class);
        // The clinic field gets its listener only once the clinics have loaded; clicking earlier
        // would open nothing.
        waitUntil(() -> cad.findViewById(R.id.et_clinica).hasOnClickListeners());
        save(cad);
        assertEquals("Campo Clínica deve ser preenchido", lastToast());

        // a known patient's CPF fills the patient's fields
        type(cad, R.id.et_cpf, "12345678909");
        waitUntil(() -> text(cad, R.id.et_nome_paciente).equals("Maria Oliveira"));
        assertEquals("12/05/1968", text(cad, R.id.et_data_nascimento));

        // the Campinas clinic has no hours at weekends: those days are disabled
        click(cad, R.id.et_clinica);
        pickInDialog(1);
        click(cad, R.id.et_data_consulta);
        @SuppressWarnings("unchecked")
        ArrayList<DateTime> disabled = (ArrayList<DateTime>) calendar(cad).getCaldroidData().get(CaldroidFragment.DISABLE_DATES);
        Calendar month = Calendar.getInstance();
        int weekend = 0;
        // Counts this month's weekend days: DAY_OF_WEEK % 7 is 0 for Saturday (7) and 1 for Sunday
        // (1). A 30-day month starting on a Saturday gives 10.
        for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            month.set(Calendar.DAY_OF_MONTH, d);
            weekend += month.get(Calendar.DAY_OF_WEEK) % 7 < 2 ? 1 : 0;
        }
        assertEquals(weekend, disabled.size());
        for (DateTime d : disabled)
            assertTrue(d.getWeekDay() == 1 || d.getWeekDay() == 7);
        calendar(cad).dismiss();

        // today at the Paulista clinic (open every day), 09:30
        click(cad, R.id.et_clinica);
        pickInDialog(0);
        click(cad, R.id.et_data_consulta);
        // The calendar's pager cycles through four fragments, so the current page modulo 4 picks
        // the one showing this month.
        GridView grid = calendar(cad).getFragments().get(calendar(cad).getDateViewPager().getCurrentItem() % 4).getGridView();
        String today = DateTime.today(TimeZone.getDefault()).format("YYYY-MM-DD");
        int cell = 0;
        // The grid begins with days from the previous month, so today's cell is searched for by
        // date.
        while (!((DateTime) grid.getAdapter().getItem(cell)).format("YYYY-MM-DD").equals(today))
            cell++;
        disabled = (ArrayList<DateTime>) calendar(cad).getCaldroidData().get(CaldroidFragment.DISABLE_DATES);
        // Any weekday occurs at least four times in a month. Every disabled day must fall on
        // tomorrow's weekday, numbered weekday % 7 + 1; a Saturday today gives 1, Sunday.
        assertTrue(disabled.size() >= 4);
        for (DateTime d : disabled)
            assertEquals(weekday % 7 + 1, (int) d.getWeekDay());
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        shadowOf(Looper.getMainLooper()).idle();
        click(cad, R.id.et_horario);
        ListView slots = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Slots are half an hour apart from 08:00, so entry 3 is 09:30 and the last one is 12:00
        // before the 12:15 close.
        assertEquals("12:00", slots.getAdapter().getItem(slots.getAdapter().getCount() - 1));
        pickInDialog(3);
        assertEquals("09:30", text(cad, R.id.et_horario));
        click(cad, R.id.et_sexo);
        pickInDialog(1);
        click(cad, R.id.et_tipo_exame);
        pickInDialog(0);
        click(cad, R.id.et_convenio);
        pickInDialog(1);
        assertEquals("Particular", text(cad, R.id.et_convenio));

        // the requesting doctor, found by CRM
        click(cad, R.id.et_nome_medico);
        SearchSolicitanteActivity search = next(cad, SearchSolicitanteActivity.class);
        ((SearchView) search.findViewById(R.id.solicitante_search_view)).setQuery("333", false);
        ListView found = search.findViewById(R.id.solicitante_search_lv);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // The search screen's result is delivered to the form by hand, as the system would on
        // return.
        shadowOf(cad).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("333444", text(cad, R.id.et_crm));

        // a birth date in the future is refused
        type(cad, R.id.et_data_nascimento, "01/01/2999");
        save(cad);
        assertEquals("Campo Data de nascimento (dd/mm/aaaa) deve ser preenchido corretamente", lastToast());
        type(cad, R.id.et_data_nascimento, "12/05/1968");

        save(cad);
        waitUntil(cad::isFinishing);
        assertEquals("Paciente salvo com sucesso", lastToast());
        drawer(main, 0, null);
        waitUntil(() -> agenda(main).contains("Maria Oliveira 09:30"));
    }

    /** The rows of the first clinic's tab of the agenda shown: "name hh:mm", one a line. */
    private static String agenda(MainActivity main) {
        // findViewById returns the first list in the hierarchy, taken to be the first clinic's
        // tab.
        ListView list = main.findViewById(R.id.horarios_lv);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.line_horario_tv_name)).append(' ').append(text(row, R.id.line_horario_tv_time)).append('\n');
        }
        return rows.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void clinicFromTheFirstStepsWithACameraLogo() throws Exception {
        // This account has no clinic yet, so login leads to the first-steps screen instead of the
        // agenda.
        LoginActivity login = login("654321", 18, "eco456");
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        HoldStepsActivity step = next(login, HoldStepsActivity.class);
        click(step, R.id.bt_cadastrar_clinica);
        CadastroClinicaActivity cad = granted(next(step, CadastroClinicaActivity.class));
        save(cad);
        assertEquals("Campo Nome da clínica deve ser preenchido", lastToast());
        fillClinica(cad, 18, 1, "Clínica Niterói");
        // the state picked again: its city stays blank until one is picked
        click(cad, R.id.et_estado_clinica);
        pickInDialog(18);
        // Picking the state again reloads its cities and blanks the city, so saving asks for the
        // city.
        waitUntil(() -> text(cad, R.id.et_cidade_clinica).isEmpty());
        save(cad);
        assertEquals("Campo Cidade deve ser preenchido", lastToast());
        click(cad, R.id.et_cidade_clinica);
        pickInDialog(1);

        click(cad, R.id.ib_add_image_clinica);
        pickInDialog(0);
        // The camera is asked to write to an EXTRA_OUTPUT URI; the test writes the picture where
        // that URI's last segment names it, then returns RESULT_OK without data, as a camera does.
        ShadowActivity.IntentForResult camera = shadowOf(cad).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File jpeg = write(new File(Environment.getExternalStorageDirectory(), photo.getLastPathSegment()));
        shadowOf(cad).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertLogoShown(cad, jpeg);

        save(cad);
        waitUntil(cad::isFinishing);
        // Saving from the first steps sets CLINICA_WRITED and returns to the steps screen with the
        // registrations layout.
        assertEquals(Boolean.TRUE, new UserDefaults(cad).read("CLINICA_WRITED"));
        assertEquals(R.layout.step_cadastros, next(cad, HoldStepsActivity.class).getIntent().getIntExtra("LAYOUT_KEY", 0));
    }

    @Test
    public void clinicWithAGalleryLogoJoinsTheAgenda() throws Exception {
        MainActivity main = openMain();
        CadastroClinicaActivity cad = granted(drawer(main, 4, CadastroClinicaActivity.class));
        fillClinica(cad, 25, 2, "Clínica Santos");
        // a picture from a provider that gives no file path (null, or no such column) is read through the provider
        Uri shared = Uri.parse("content://com.example.gallery/images/7");
        // Two providers without a usable path: one whose data column holds null, and one with no
        // data column at all.
        for (String column : new String[]{MediaStore.Images.Media.DATA, "_id"}) {
            MatrixCursor rows = new MatrixCursor(new String[]{column});
            rows.addRow(new Object[]{null});
            // The MatrixCursor is wrapped, forwarding only column lookup, moveToFirst, getString
            // and close.
            shadowOf(cad.getContentResolver()).setCursor(shared, new BaseCursor() {
                public int getColumnIndex(String name) { return rows.getColumnIndex(name); }
                public int getColumnIndexOrThrow(String name) { return rows.getColumnIndexOrThrow(name); }
                public boolean moveToFirst() { return rows.moveToFirst(); }
                public String getString(int index) { return rows.getString(index); }
                public void close() { rows.close(); }
            });
            // A new stream is registered on each pass; the bitmap must be decoded from exactly
            // this stream, so the picture is read through the provider.
            InputStream picture = new FileInputStream(write(new File(cad.getCacheDir(), "shared.png")));
            shadowOf(cad.getContentResolver()).registerInputStream(shared, picture);
            click(cad, R.id.ib_add_image_clinica);
            pickInDialog(1);
            shadowOf(cad).receiveResult(shadowOf(cad).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(shared));
            assertEquals(picture, shadowOf(((BitmapDrawable) ((ImageButton) cad.findViewById(R.id.ib_add_image_clinica)).getDrawable()).getBitmap()).getCreatedFromStream());
        }
        click(cad, R.id.ib_add_image_clinica);
        pickInDialog(1);
        File png = write(new File(cad.getCacheDir(), "logo.png"));
        // A file URI has a path, so this logo must be decoded from the file itself.
        shadowOf(cad).receiveResult(shadowOf(cad).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Bitmap shown = assertLogoShown(cad, png);

        save(cad);
        waitUntil(cad::isFinishing);
        assertEquals("Clínica salva com sucesso", lastToast());
        drawer(main, 0, null);
        // The new clinic is written to the saved clinics only after the agenda reloads, so the
        // test waits for it.
        waitUntil(() -> String.valueOf(new UserDefaults(main).read("UserClinicsTAG")).contains("Clínica Santos"));
        JSONArray clinicas = new JSONArray((String) new UserDefaults(main).read("UserClinicsTAG"));
        // Index 2: the new clinic follows the account's two existing clinics.
        JSONObject santos = clinicas.getJSONObject(2);
        assertEquals("(13) 99876-5432", santos.getString("telefone_clinica"));
        byte[] logo = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(santos.getString("path_clinica")).build())
                .execute().body().bytes();
        // The logo fetched from the clinic's address must equal the shown bitmap encoded by
        // Utils.toBase64, that is, the bytes that were uploaded.
        assertArrayEquals(Base64.decode(Utils.toBase64(shown), Base64.DEFAULT), logo);
    }

    @Test
    public void secretaryIsAddedToTheChosenClinic() {
        CadastroSecretariaActivity cad = drawer(openMain(), 5, CadastroSecretariaActivity.class);
        waitUntil(() -> cad.findViewById(R.id.et_clinica_secretaria).hasOnClickListeners());
        type(cad, R.id.et_email_secretaria, "paula@example.com");
        type(cad, R.id.et_nome_secretaria, "Paula Reis");
        save(cad);
        assertEquals("Campo Clínica deve ser preenchido", lastToast());
        click(cad, R.id.et_clinica_secretaria);
        pickInDialog(1);
        assertEquals("Instituto do Coração de Campinas", text(cad, R.id.et_clinica_secretaria));
        save(cad);
        waitUntil(cad::isFinishing);
        assertEquals("Secretária salva com sucesso", lastToast());
    }

    /** The clinic form, once the user grants the permissions it asks for. */
    private static CadastroClinicaActivity granted(CadastroClinicaActivity cad) {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(cad.getApplication()).grantPermissions(permissions);
        // A zero-filled int[3] reports all three permissions as PERMISSION_GRANTED.
        cad.onRequestPermissionsResult(1, permissions, new int[3]);
        return cad;
    }

    /** Fills the form: the state (its cities then load), the city, the name, the address and the phone. */
    private static void fillClinica(CadastroClinicaActivity cad, int estado, int cidade, String nome) {
        click(cad, R.id.et_estado_clinica);
        pickInDialog(estado);
        // A state's cities load asynchronously; the city field is clickable only once they are in.
        waitUntil(() -> cad.findViewById(R.id.et_cidade_clinica).hasOnClickListeners());
        click(cad, R.id.et_cidade_clinica);
        pickInDialog(cidade);
        type(cad, R.id.et_nome_clinica, nome);
        type(cad, R.id.et_endereco_clinica, "Rua das Flores");
        type(cad, R.id.et_numero_clinica, "12");
        type(cad, R.id.et_telefone_clinica, "13998765432");
        // The typed digits are shown through the phone mask: 13998765432 becomes "(13)
        // 99876-5432".
        assertEquals("(13) 99876-5432", text(cad, R.id.et_telefone_clinica));
    }

    /** A small picture written to the file, as the camera or the gallery would have it. */
    private static File write(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 40 by 30 PNG is enough, since only where the logo was read from is checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The logo button shows the picture read from the file; returns it. */
    private static Bitmap assertLogoShown(CadastroClinicaActivity cad, File file) {
        // The logo hint text is hidden once a picture is shown.
        assertEquals(View.GONE, cad.findViewById(R.id.tv_logo).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageButton) cad.findViewById(R.id.ib_add_image_clinica)).getDrawable()).getBitmap();
        // The shadow records the path the bitmap was decoded from, which must be this file's.
        assertEquals(file.getAbsolutePath(), shadowOf(shown).getCreatedFromPath());
        return shown;
    }
}
