package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import org.junit.Rule;
import org.junit.Test;

import sky.Starter;

/**
 * Job 3: the first login of a new number opens the registration form; name, e-mail and PIN are
 * checked one by one, the account is created, and after the completion message the main menu.
 */
public class RegisterTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /** Fills the four fields, then next: the error of the key, back on the form. */
    private void expectError(RegisterForm form, String name, String email, String pin, String pin2, String key)
            throws Exception {
        app.type(0, name);
        app.type(1, email);
        app.type(2, pin);
        app.type(3, pin2);
        app.fire("next");
        ActivationTest.expectError(app, key, form);
    }

    @Test
    public void aNewOwnerRegistersAndReachesTheMainMenu() throws Exception {
        ActivationTest.requestCode(app);
        app.type(0, app.server.getLastAccessCode(ActivationTest.PHONE));
        app.fire("next");
        RegisterForm form = app.awaitNew(RegisterForm.class);
        expectError(form, "", "piotr@example.pl", "1357", "1357", "incorrectFullName");
        expectError(form, "Piotr Zielinski", "piotr.example.pl", "1357", "1357", "incorrectEmail");
        expectError(form, "Piotr Zielinski", "piotr@example.pl", "135", "135", "incorrectPinFormat");
        expectError(form, "Piotr Zielinski", "piotr@example.pl", "1357", "1358", "incorrectPinVerify");

        app.type(3, "1357");
        app.fire("next");
        app.awaitNew(MessageForm.class);
        assertTrue(app.text(), app.text().contains(s("registerCompletedTitle")));
        app.fire("ok");
        app.await(MainMenuForm.class);
        // The account as the second login read it from the server, and the PIN it was given.
        assertEquals("Piotr Zielinski", Starter.getTipCom().getAccount().getName());
        assertEquals("piotr@example.pl", Starter.getTipCom().getAccount().getEmail());
        assertTrue(app.server.getLastRequest("selfRegister").contains("\"writeCredentials\":\"1357\""));
    }
}
