package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import sky.MainScreen;

/** Job 14: multi-tap typing with its modes, masked fields and the native text box. */
public class TextEntryTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void launch() throws Exception {
        app.acceptTerms();
    }

    /** The input mode the title bar shows, "" when none. */
    private static String mode() {
        Container panel = (Container) MainScreen.instance.getTitleBar().getChild(0);
        return panel.isVisible() ? ((TextItem) panel.getChild(1)).getText() : "";
    }

    private String text() {
        return ((TextInputField) app.screen().getSelectedItem()).getText();
    }

    private void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            app.press(keys.charAt(i));
        }
    }

    @Test
    public void multiTapTyping() throws Exception {
        assertEquals("123", mode());
        keys("601100100");
        assertEquals("601100100", text());
        app.fire("next");
        app.await(RegisterScreen.class);
        assertEquals("abc", mode());
        // a repeated key cycles its letters; another key commits
        keys("2223");
        assertEquals("cd", text());
        keys("2222");
        assertEquals("cd2", text());
        // a pause commits, so the same key starts a new letter
        Thread.sleep(1200);
        keys("33");
        assertEquals("cd2e", text());
        // a long press gives the digit
        Thread.sleep(1200);
        app.hold('5', 1000);
        assertEquals("cd2e5", text());
        // the mode key: abc, Abc (back to abc after a letter), ABC, 123
        Thread.sleep(1200);
        keys("#");
        assertEquals("Abc", mode());
        keys("4");
        Thread.sleep(1200);
        assertEquals("abc", mode());
        keys("##");
        assertEquals("ABC", mode());
        keys("44");
        Thread.sleep(1200);
        keys("#4#");
        assertEquals("abc", mode());
        assertEquals("cd2e5GH4", text());
        // clear deletes the last character
        app.press(-8);
        app.press(-8);
        assertEquals("cd2e5G", text());
    }

    @Test
    public void aFullFieldTakesNoMoreKeys() throws Exception {
        app.type(0, AppDriver.ANNA);
        app.fire("next");
        app.await(RegisterScreen.class);
        String full = "adadadadadadadadadadadadadadad";
        for (int i = 0; i < 15; i++) {
            keys("23");
        }
        assertEquals(full, text());
        // at its 30 characters the captcha field keeps its text, whether a key is pressed twice or held
        keys("44");
        assertEquals(full, text());
        app.hold('5', 1000);
        assertEquals(full, text());
    }

    @Test
    public void maskedFieldAndTextBox() throws Exception {
        app.toLoginForm(AppDriver.ANNA);
        TextInputField password = (TextInputField) app.screen().getSelectedItem();
        // the last character shows for a moment, then the field shows stars only
        keys("23");
        Thread.sleep(100);
        assertEquals("*d", password.inputItem.getText());
        Thread.sleep(1500);
        assertEquals("**", password.inputItem.getText());
        // Edit opens the text box with the field's text: OK copies the text back, cancel keeps it
        app.fire("edit");
        app.textBox("anna1234", true);
        assertEquals("anna1234", password.getText());
        app.fire("edit");
        app.textBox("other", false);
        assertEquals("anna1234", password.getText());
        for (int i = 0; i < 50 && sky.Starter.getCurrentDisplay() != MainCanvas.instance; i++) {
            Thread.sleep(100);
        }
        assertTrue(sky.Starter.getCurrentDisplay() == MainCanvas.instance);
        app.fire("login");
        app.await(MainMenuForm.class);
    }
}
