package timo.ecocloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.robolectric.RuntimeEnvironment;

import timo.ecocloud.supports.UserDefaults;

/** Base of the drawer jobs' tests: a paid doctor logged in on MainActivity, and the drawer's rows. */
public abstract class DrawerTest extends EcoTest {

    /** Logs in as the paid doctor and lands on MainActivity with today's agenda (and the calendar's days) loaded. */
    protected MainActivity openMain() {
        server.store().setPaid(CRM);
        LoginActivity login = login(CRM, 25, PASSWORD);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = next(login, MainActivity.class);
        click(next(main, HoldStepsActivity.class), R.id.bt_entendi);
        waitUntil(() -> main.findViewById(R.id.horarios_lv) != null
                && !main.getDialogCaldroidFragment().getBackgroundForDateTimeMap().isEmpty());
        return main;
    }

    /** Clicks the drawer row's button (0 agenda ... 8 logout) and builds the screen it opens (none for null). */
    protected static <T extends Activity> T drawer(MainActivity main, int item, Class<T> expected) {
        ListView list = (ListView) main.getmNavigationDrawerFragment().getView();
        int[] ids = {R.id.menu_bt_agenda, R.id.menu_bt_lista_medidas, R.id.menu_bt_assinatura,
                R.id.menu_bt_cadastro_paciente, R.id.menu_bt_cadastro_clinica, R.id.menu_bt_cadastro_secretaria,
                R.id.menu_bt_selecionar_modelo, R.id.menu_bt_fale_conosco, R.id.menu_bt_encerrar_sessao};
        list.getChildAt(0).findViewById(ids[item]).performClick();
        return expected == null ? null : next(main, expected);
    }

    /** What the server answers to a call of the logged-in doctor (to see what it kept). */
    protected JsonObject ask(String call) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("token", (String) new UserDefaults(RuntimeEnvironment.getApplication()).read("UserTokenTAG"));
        Request request = new Request.Builder().url(server.baseUrl() + "json/" + call)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }
}
