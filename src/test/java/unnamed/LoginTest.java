package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import org.junit.Rule;
import org.junit.Test;
import org.microemu.MIDletBridge;

import sky.Starter;

/**
 * Job 4: a number that has an owner logs in with its password; a wrong one shows the server's
 * error, a forgotten one is sent again. Job 5: a newer client version on the server offers the
 * update, whose yes asks the platform for it and ends the application.
 */
public class LoginTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void theOwnerLogsInWithTheRightPasswordOrASentOne() throws Exception {
        app.acceptTerms();
        LoginForm form = app.toLoginForm("601100100");
        assertTrue(app.text(), app.text().contains(s("accountAlreadyOwned")));

        app.type(0, "wrongpass1");
        app.fire("login");
        assertEquals(form, app.message(s("errorAccessDenied"), LoginForm.class));

        app.fire("forgotPassword");
        assertEquals(form, app.message(s("forgotPasswordInfo1") + AppDriver.ANNA, LoginForm.class));

        app.server.setClientVersion("1.1");
        app.type(0, app.server.getLastAccessCode(AppDriver.ANNA));
        app.fire("login");
        app.awaitNew(UpdatePromptScreen.class);
        app.fire("Yes");
        assertNull(MIDletBridge.getMIDletContext(Starter.current));
    }
}
