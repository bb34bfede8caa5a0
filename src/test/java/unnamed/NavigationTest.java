package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import org.junit.Rule;
import org.junit.Test;

import sky.MainScreen;

/** Job 14: focus and scrolling by keys, soft keys, the Options menu and touch taps. */
public class NavigationTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private static void tap(int x, int y) {
        MainCanvas.instance.pointerPressed(x, y);
        MainCanvas.instance.pointerReleased(x, y);
    }

    /** A tap on the middle of the widget where it is drawn now. */
    private static void tap(Widget w) {
        int x = w.getWidth() / 2;
        int y = w.getHeight() / 2;
        for (Widget p = w; p != null; p = p.getParent()) {
            x += p.getDrawX();
            y += p.getDrawY();
        }
        tap(x, y);
    }

    private static OptionsMenu menu() {
        for (int i = 0; i < MainScreen.instance.getChildCount(); i++) {
            if (MainScreen.instance.getChild(i) instanceof OptionsMenu) {
                return (OptionsMenu) MainScreen.instance.getChild(i);
            }
        }
        return null;
    }

    /** A key held for a moment, as a thumb does: long enough for the view to scroll. */
    private void hold(int key) throws InterruptedException {
        app.hold(key, 200);
        Thread.sleep(100);
    }

    @Test
    public void focusScrollingAndRowTaps() throws Exception {
        app.loginAs(AppDriver.ANNA, "anna1234");
        app.fire("select");
        BaseScreen pay = app.await(PayFormScreen.class);
        // down moves the focus; a field below the view is reached once the form has scrolled
        for (int i = 0; i < 20 && pay.list.getSelectedIndex() < 3; i++) {
            hold(-2);
        }
        assertEquals(3, pay.list.getSelectedIndex());
        assertTrue(pay.form.getY() < 0);
        for (int i = 0; i < 20 && (pay.list.getSelectedIndex() > 0 || pay.form.getY() < 0); i++) {
            hold(-1);
        }
        assertEquals(0, pay.list.getSelectedIndex());
        assertEquals(0, pay.form.getY());
        app.fire("back");
        BaseScreen menu = app.await(MainMenuForm.class);

        // a tap on a row selects it, a tap on the selected row opens it
        tap(menu.list.getChild(3));
        assertEquals(3, menu.list.getSelectedIndex());
        assertSame(menu, app.screen());
        tap(menu.list.getChild(3));
        app.await(TransactionHistoryScreen.class);
    }

    @Test
    public void softKeysOptionsMenuAndTaps() throws Exception {
        app.await(WelcomeScreen.class);
        // a tap on the left of the command bar is the left soft key
        tap(3, MainCanvas.height - 3);
        BaseScreen form = app.await(WelcomeForm.class);
        TextInputField field = (TextInputField) form.getSelectedItem();
        // next, edit and exit: next on the left soft key, the others in the Options menu
        String options = s("options");
        assertTrue(app.text(), app.text().contains(options));
        app.press(-7);
        OptionsMenu menu = menu();
        assertEquals(1, menu.getSelectedIndex());
        assertTrue(app.text(), app.text().contains(s("cancel2")));
        app.press(-2);
        assertEquals(2, menu.getSelectedIndex());
        app.press(-1);
        app.press(-7);
        assertNull(menu());
        assertTrue(app.text(), app.text().contains(options));
        assertTrue(field.isSelected());
        // the menu's choice runs the command: Edit opens the text box
        app.press(-7);
        app.press(-5);
        app.textBox("601100100", true);
        assertEquals("601100100", field.getText());

        // taps: the right of the bar opens the menu, a tap on an entry selects it, cancel closes
        tap(MainCanvas.width - 3, MainCanvas.height - 3);
        menu = menu();
        tap(menu.getChild(2));
        assertEquals(2, menu.getSelectedIndex());
        tap(MainCanvas.width - 3, MainCanvas.height - 3);
        assertNull(menu());
        assertSame(form, app.screen());
        // a tap on the selected field's text opens the text box
        tap(field.inputItem);
        app.textBox(null, false);
        assertEquals("601100100", field.getText());
        // the left soft key fires the first command
        app.press(-6);
        app.await(RegisterScreen.class);
    }
}
