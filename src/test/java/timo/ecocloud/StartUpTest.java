/*
 * Checks the first screens: the inherited openLogin must succeed on a fresh start, and a login
 * must first reject empty fields and a wrong password with the toasts shown, then with the right
 * password start the next screen and store the user's name and a completed-login flag.
 */
package timo.ecocloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import timo.ecocloud.supports.UserDefaults;

public class StartUpTest extends EcoTest {
    @Test
    public void cleanInstallLandsOnLogin() {
        openLogin();
    }

    @Test
    public void loginStoresTheUserOrShowsTheServersMessage() {
        LoginActivity login = openLogin();
        click(login, R.id.login_bt_access);
        assertEquals("Preencha todos os campos.", lastToast());

        login(CRM, 25, "wrong");
        waitUntil(() -> "CRM, estado ou senha incorretos.".equals(lastToast()));

        LoginActivity loggedIn = login(CRM, 25, PASSWORD);
        // The stored values are read only once the next screen is queued, because the server's
        // answer is waited for rather than immediate.
        waitUntil(() -> org.robolectric.Shadows.shadowOf(loggedIn).peekNextStartedActivity() != null);
        UserDefaults defaults = new UserDefaults(loggedIn);
        assertEquals("Dr. Carlos Almeida", defaults.read("UserNameTAG"));
        assertEquals(Boolean.TRUE, defaults.read("UserLoginCompletedTAG"));
    }
}
