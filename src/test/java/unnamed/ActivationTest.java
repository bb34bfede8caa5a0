package unnamed;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import org.junit.Rule;
import org.junit.Test;

/**
 * Job 2: a phone number is activated through the server's captcha and the code sent by text
 * message; the login with the code opens the next step (a new number registers itself).
 */
public class ActivationTest {

    static final String PHONE = "48604400400";

    @Rule
    public final AppDriver app = new AppDriver();

    /** The error message of the key, then OK: back on the screen given. */
    static void expectError(AppDriver app, String key, BaseScreen back) throws Exception {
        assertSame(back, app.message(s(key), back.getClass()));
    }

    /** From the first start to the code form: terms, phone number, captcha. */
    static ActivationCodeForm requestCode(AppDriver app) throws Exception {
        app.acceptTerms();
        app.type(0, "604400400");
        app.fire("next");
        app.await(RegisterScreen.class);
        app.type(0, app.server.getCaptchaAnswer(PHONE));
        app.fire("next");
        return app.awaitNew(ActivationCodeForm.class);
    }

    @Test
    public void aNumberIsActivatedThroughTheCaptchaAndTheTextedCode() throws Exception {
        WelcomeForm welcome = app.acceptTerms();
        app.type(0, "123");
        app.fire("next");
        expectError(app, "errorPhoneNumberBad", welcome);
        // No text message reaches a short number: NOTIFICATION_FAILED_MSG.
        app.type(0, "12345");
        app.fire("next");
        expectError(app, "errorPhoneNumberBad", welcome);

        app.type(0, "604400400");
        app.fire("next");
        app.await(RegisterScreen.class);
        String first = app.server.getCaptchaAnswer(PHONE);
        app.type(0, "wrong");
        app.fire("next");
        app.awaitNew(RegisterScreen.class);
        String second = app.server.getCaptchaAnswer(PHONE);
        assertNotEquals(first, second);
        app.fire("sendCaptchaAgain");
        app.awaitNew(RegisterScreen.class);
        assertNotEquals(second, app.server.getCaptchaAnswer(PHONE));
        app.fire("back");
        assertSame(welcome, app.await(WelcomeForm.class));
        app.fire("next");
        app.awaitNew(RegisterScreen.class);
        app.type(0, app.server.getCaptchaAnswer(PHONE));
        app.fire("next");

        ActivationCodeForm form = app.awaitNew(ActivationCodeForm.class);
        assertTrue(app.text(), app.text().contains(s("activationPassSent")));
        assertTrue(app.text(), app.text().contains(PHONE));
        app.type(0, "abc");
        app.fire("next");
        expectError(app, "errorInvalidAccessCode", form);
        app.type(0, app.server.getLastAccessCode(PHONE));
        app.fire("next");
        // The login's permissions say the new owner registers first.
        app.awaitNew(RegisterForm.class);
    }
}
