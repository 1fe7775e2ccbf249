package timo.ecocloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ecoserver.EcoServer;

/**
 * Base of the app's tests: a fresh server replacement for each test on one loopback port (the app reads its
 * address once, through WSConfig), and the steps a user takes between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EcoTest {
    protected static final String CRM = "123456", UF = "SP", PASSWORD = "eco123";
    private static int port;
    protected EcoServer server;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps the storage roots it saw first, and each test has storage of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = EcoServer.start(port);
        if (port == 0) {
            port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/$", "$1"));
            System.setProperty("ecocloud.server", server.baseUrl());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the server answers on its own threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The screen the activity started last, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName()))
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void giveResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks an item of the AlertDialog (list dialog) shown last. */
    protected static void pickInDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher to the login screen, then logs in; returns the screen reached after the login. */
    protected LoginActivity openLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(3);
        return next(splash, LoginActivity.class);
    }

    protected LoginActivity login(String crm, int ufIndex, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.login_et_crm, crm);
        click(login, R.id.login_et_uf);
        pickInDialog(ufIndex);
        type(login, R.id.login_et_pass, password);
        click(login, R.id.login_bt_access);
        return login;
    }
}
