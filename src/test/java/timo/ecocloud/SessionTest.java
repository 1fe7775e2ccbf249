/*
 * Covers start-up routing, the forgot-password screen and the catalogue stored at login, each
 * against the server replacement. loggedIn logs in and waits until the login starts its next
 * screen. splash lets the delay pass and returns the screen the splash starts. The catalogue test
 * logs in once per account and compares, for each table, its row count with the item count at a
 * path in the server's get-frases answer.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import timo.ecocloud.laudoAB.dbs.DBHelperMedidas;
import timo.ecocloud.supports.UserDefaults;

/** Jobs 1 (start-up routing of a logged-in doctor), 3 (forgot password) and 17 (phrase sync). */
public class SessionTest extends EcoTest {

    /** Logs in and returns the screen the login started once the phrases are synced. */
    private Intent loggedIn(String crm, int ufIndex, String password) {
        Robolectric.buildActivity(LoginActivity.class).setup(); // where a logout lands: ends the previous session
        LoginActivity login = login(crm, ufIndex, password);
        // The next screen starts only after the server's answers arrive on other threads, so the
        // test polls instead of idling once.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static Intent splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time cover the splash delay, and then the test polls for the
        // started screen.
        idleFor(3);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashSendsADoctorWithoutClinicToTheStepsAndOneWithClinicsToMainAfterSyncing() {
        // An account without a clinic is sent to the steps screen with the clinic-registration
        // layout, both after login and by the splash.
        assertEquals(R.layout.step_cadastro_clinica, loggedIn("654321", 18, "eco456").getIntExtra("LAYOUT_KEY", 0));
        Intent intent = splash();
        assertEquals(HoldStepsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.layout.step_cadastro_clinica, intent.getIntExtra("LAYOUT_KEY", 0));
        HoldStepsActivity step = Robolectric.buildActivity(HoldStepsActivity.class, intent).setup().get();
        click(step, R.id.bt_cadastrar_clinica);
        assertEquals(CadastroClinicaActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());

        assertEquals(MainActivity.class.getName(), loggedIn(CRM, 25, PASSWORD).getComponent().getClassName());
        DBHelperMedidas medidas = new DBHelperMedidas(step);
        // The measures table is dropped before the splash runs, so rows found afterwards show that
        // the splash filled it again before routing to MainActivity.
        medidas.dropTable();
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        assertTrue(medidas.numberOfRows() > 0);
    }

    @Test
    public void forgotPasswordPostsTheAddressAndClosesOnlyOnSuccess() {
        LoginActivity login = openLogin();
        click(login, R.id.login_bt_forgot);
        ForgotActivity forgot = next(login, ForgotActivity.class);
        click(forgot, R.id.forgot_bt_send);
        assertEquals("Preencha o campo e-mail.", lastToast());

        type(forgot, R.id.forgot_et_email, "ninguem@example.com");
        click(forgot, R.id.forgot_bt_send);
        // An unknown address is answered with a toast, and the screen stays open with nothing in
        // the outbox.
        waitUntil(() -> lastToast().startsWith("Não encontramos"));
        assertTrue(!forgot.isFinishing() && server.store().outbox().isEmpty());

        type(forgot, R.id.forgot_et_email, "carlos.almeida@example.com");
        click(forgot, R.id.forgot_bt_send);
        waitUntil(() -> lastToast().startsWith("Foi enviado"));
        assertTrue(forgot.isFinishing());
        // A known address closes the screen and leaves a mail to that address in the outbox.
        assertEquals("carlos.almeida@example.com", server.store().outbox().get(0).to);
    }

    /** Each model's tables hold as many rows as the server's get-frases answer has items at that path. */
    @Test
    public void loginStoresTheCatalogueOfTheDoctorsModel() throws Exception {
        // Each row pairs a table name with a dot path into the answer, and row m belongs to
        // account m. For example, "frases.medidas.faixas" counts every faixa of every medida under
        // frases.
        String[][] tables = {
                {"MEDIDAS", "frases.medidas.faixas", "abvalvas", "frases.valvulas.atributos.situacoes",
                        "abfuncoes", "frases.funcoes.locais.situacoes", "abpericardios", "frases.percardio.categorias.situacoes"},
                {"ccategoriafrases", "frases", "ccategorias", "frases.categorias", "cparametros", "frases.categorias.parametros",
                        "cfrases", "frases.categorias.parametros.tipos_parametros.frases",
                        "cfrasesreferencias", "frases_referencias", "ccomentarios", "comentarios"},
                {"dfrases", "frases", "cfrasesreferencias", "frases_referencias", "DCOMENTARIOS", "frases_ids"},
                {"breferencias", "frases.referencia", "MEDIDAS", "frases.medidas.faixas", "abvalvas", "frases.valvulas.atributos.situacoes"}};
        // Each account is a CRM, the index of its UF in the login dialog as a string, and a
        // password.
        String[][] accounts = {{CRM, "25", PASSWORD}, {"654321", "18", "eco456"}, {"246810", "25", "eco246"}, {"112233", "25", "eco112"}};
        for (int m = 0; m < accounts.length; m++) {
            loggedIn(accounts[m][0], Integer.parseInt(accounts[m][1]), accounts[m][2]);
            JsonElement frases = getFrases((String) new UserDefaults(RuntimeEnvironment.getApplication()).read("UserTokenTAG"));
            SQLiteDatabase db = new DBHelperMedidas(RuntimeEnvironment.getApplication()).getReadableDatabase();
            for (int t = 0; t < tables[m].length; t += 2) {
                int expected = count(frases, tables[m][t + 1].split("\\."), 0);
                // The count must be above zero, because a count of zero would let an empty table
                // pass.
                assertTrue(tables[m][t], expected > 0);
                assertEquals(tables[m][t], expected, DatabaseUtils.queryNumEntries(db, tables[m][t]));
            }
        }
    }

    /**
     * The token is posted as JSON; setDoOutput turns the request into a POST.
     */
    private JsonElement getFrases(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "json/get-frases").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"token\": \"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Arrays are summed item by item at the same depth, an object steps into path[i], and reaching
     * the end of the path counts 1. For example, with path frases.x and
     * {"frases":[{"x":[1,2]},{"x":[3]}]}, the result is 2 + 1 = 3.
     */
    private static int count(JsonElement e, String[] path, int i) {
        if (e.isJsonArray()) {
            int n = 0;
            for (JsonElement item : e.getAsJsonArray())
                n += count(item, path, i);
            return n;
        }
        return i == path.length ? 1 : count(e.getAsJsonObject().get(path[i]), path, i + 1);
    }
}
