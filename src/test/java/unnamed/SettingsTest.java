/*
 * Tests the settings screen for the PIN change, password change, language change and account info,
 * together with the rules these forms enforce. The AppDriver rule gives each test a fresh driver.
 * Before each test, launch logs in as ANNA with "anna1234" and opens main-menu entry 4, so every
 * test starts on SettingsScreen. The tests then move through entries with open and submit, and
 * check the result in three places: the messages shown, the requests the test server records, and
 * the password AppConfig holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import sky.AppConfig;
import sky.MainScreen;

/** Job 12: settings. PIN, password and language changes, account info; their rules. */
public class SettingsTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void launch() throws Exception {
        app.loginAs(AppDriver.ANNA, "anna1234");
        app.open(4, SettingsScreen.class);
    }

    /**
     * Waits until SettingsScreen is back, for example after a message or a back, before opening
     * the entry, so that the entry index is read on the right screen.
     */
    private void open(int entry, Class<?> type) throws InterruptedException {
        app.await(SettingsScreen.class);
        app.open(entry, type);
    }

    /** Types the three fields of a PIN or password form and confirms. */
    private void submit(String current, String next, String repeat) {
        app.type(0, current);
        app.type(1, next);
        app.type(2, repeat);
        app.fire("confirm");
    }

    @Test
    public void theNewPinGoesToTheServerWithTheOld() throws Exception {
        open(0, PinChangeForm.class);
        submit("1234", "5678", "5678");
        app.message(s("pinChanged"), SettingsScreen.class);
        String request = app.server.getLastRequest("changePIN");
        // Both the old and the new PIN must appear as JSON members of the last changePIN request
        // the server received.
        assertTrue(request, request.contains("\"oldPIN\":\"1234\"") && request.contains("\"newPIN\":\"5678\""));
    }

    @Test
    public void newPasswordAndLanguageHoldAfterARestart() throws Exception {
        open(1, PasswordChangeForm.class);
        submit("anna1234", "anna5678", "anna5678");
        app.message(s("passChanged"), SettingsScreen.class);
        // The new password is kept in AppConfig only once the server has accepted it.
        assertEquals("anna5678", AppConfig.getInstance().getPassword());

        // The language change logs in again, with the new password.
        open(2, ChangeLanguageScreen.class);
        app.press(MainCanvas.instance.getKeyCode(Canvas.RIGHT));
        app.fire("confirm");
        // The awaited text "Change password" shows that the language switch has finished and
        // SettingsScreen is showing again.
        app.await(SettingsScreen.class, "Change password");
        // the Options menu's soft keys follow the language
        open(1, PasswordChangeForm.class);
        app.press(-7);
        assertTrue(app.text(), app.text().contains(s("cancel2")));
        app.press(-7);
        app.fire("back");
        app.await(SettingsScreen.class);
        app.fire("back");
        app.await(MainMenuForm.class, "Send money");

        // After the restart, the main menu appears without a login form. This shows that the
        // stored new password still logs in and the chosen language is kept.
        app.restart();
        app.await(MainMenuForm.class, "Send money");
        app.open(4, SettingsScreen.class);
        // the English title ends before the input mode
        open(1, PasswordChangeForm.class);
        InputModeMenu bar = MainScreen.instance.getTitleBar();
        TextItem title = (TextItem) bar.getChild(1);
        assertTrue(bar.getChild(0).isVisible());
        // The title's right edge, which is its draw x plus its text width, must lie left of the
        // input-mode panel's x, so the two do not overlap.
        assertTrue(title.getText(), title.getDrawX() + title.getFont().stringWidth(title.getText()) < bar.getChild(0).getDrawX());
        app.fire("back");
        open(3, AccountInfoScreen.class);
        String info = app.text();
        assertTrue(info, info.contains("Phone number\n48601100100\n") && info.contains("\nAnna Kowalska\n")
                && info.contains("\nanna.kowalska@example.com\n") && info.contains("Java: 1.0.0"));
    }

    @Test
    public void badPinsAndPasswordsAreRefusedAndWrongPinsLockTheAccount() throws Exception {
        open(0, PinChangeForm.class);
        // A three-digit current PIN is refused as invalid, and the form stays open.
        submit("123", "5678", "5678");
        app.message(s("errorInvalidPIN"), PinChangeForm.class);
        submit("1234", "5678", "5679");
        app.message(s("incorrectPinVerify"), PinChangeForm.class);
        // Each wrong current PIN reports the attempts left, first 2 and then 1. The third wrong
        // PIN locks the account.
        submit("9999", "5678", "5678");
        app.message(s("errorWrongPIN1") + "2", PinChangeForm.class);
        submit("9999", "5678", "5678");
        app.message(s("errorWrongPIN1") + "1", PinChangeForm.class);
        // The expected lock end is taken just before the locking attempt: now plus 15 × 60 × 1000
        // = 900000 ms.
        long until = System.currentTimeMillis() + 15 * 60 * 1000L;
        submit("9999", "5678", "5678");
        // The lock's end comes in microseconds and shows in the phone's time.
        app.await(MessageForm.class, s("errorLockedNoAccess"));
        // The minute of until or of until + 2 s is accepted, so the test still passes if a minute
        // boundary falls between this clock reading and the server's.
        assertTrue(app.text(), app.text().contains(HistoryTest.minute(until))
                || app.text().contains(HistoryTest.minute(until + 2000)));
        app.fire("ok");

        app.await(PinChangeForm.class);
        app.fire("back");
        open(1, PasswordChangeForm.class);
        // "abc" is refused as an invalid access code.
        submit("anna1234", "abc", "abc");
        app.message(s("errorInvalidAccessCode"), PasswordChangeForm.class);
        submit("anna1234", "anna5678", "anna5679");
        app.message(s("incorrectPassVerify"), PasswordChangeForm.class);
        // Neither refused change has altered the stored password.
        assertEquals("anna1234", AppConfig.getInstance().getPassword());
    }
}
