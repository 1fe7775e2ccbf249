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

        login = login(CRM, 25, "wrong");
        waitUntil(() -> lastToast() != null && !lastToast().startsWith("Preencha"));

        login = login(CRM, 25, PASSWORD);
        LoginActivity finalLogin = login;
        waitUntil(() -> org.robolectric.Shadows.shadowOf(finalLogin).peekNextStartedActivity() != null);
        UserDefaults defaults = new UserDefaults(login);
        assertEquals("Dr. Carlos Almeida", defaults.read("UserNameTAG"));
        assertEquals(Boolean.TRUE, defaults.read("UserLoginCompletedTAG"));
    }
}
