package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import javax.microedition.lcdui.Canvas;

import org.junit.Rule;
import org.junit.Test;

import sky.AppConfig;
import sky.Starter;

/**
 * Job 2, restarted before the code is entered: the code form with the resend item, which counts
 * down three minutes from the stored send time and then sends a new code.
 */
public class ResendCodeTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /** The code sent the given seconds ago, then a new start (whose session knows no number). */
    private void restartSentAgo(int seconds) {
        Starter.getTipCom().setCredentials(null, null);
        AppConfig config = AppConfig.getInstance();
        config.setTimestamp(config.getTimeKey(), System.currentTimeMillis() - seconds * 1000L);
        app.restart();
    }

    @Test
    public void theCodeCanBeSentAgainThreeMinutesAfterTheLast() throws Exception {
        ActivationTest.requestCode(app);
        String firstCode = app.server.getLastAccessCode(ActivationTest.PHONE);
        restartSentAgo(60);
        app.await(ActivationCodeForm.class);
        assertTrue(app.text(), app.text().contains(ActivationTest.PHONE));
        assertTrue(app.text(), app.text().contains("\n1:5"));
        Widget item = app.screen().list.getChild(1);
        assertFalse(item.isFocusable());
        assertTrue("on the screen", item.getDrawX() >= 0);

        restartSentAgo(180);
        app.await(ActivationCodeForm.class);
        assertTrue(app.text(), app.text().contains(s("sendPassAgain")));
        // Held down, the view scrolls to the item below it; then down selects it.
        int down = MainCanvas.instance.getKeyCode(Canvas.DOWN);
        app.hold(down, 1000);
        app.press(down);
        app.fire("next");
        app.awaitNew(RegisterScreen.class);
        app.type(0, app.server.getCaptchaAnswer(ActivationTest.PHONE));
        app.fire("next");
        app.awaitNew(ActivationCodeForm.class);
        String code = app.server.getLastAccessCode(ActivationTest.PHONE);
        assertNotEquals(firstCode, code);
        app.type(0, code);
        app.fire("next");
        app.awaitNew(RegisterForm.class);
    }
}
