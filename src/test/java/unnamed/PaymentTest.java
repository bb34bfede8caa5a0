package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Jobs 6-9: the main menu and its balance, sending money, picking a recipient from the
 * favourites or the phone book, inviting a friend; the checks of the pay and confirm forms.
 * Anna (259.50 at start) pays; her favourites at login are Ewa Lis and Jan Nowak.
 */
public class PaymentTest {

    @Rule
    public final AppDriver app = new AppDriver();
    private MainMenuForm menu;

    @Before
    public void launch() throws Exception {
        app.loginAs(AppDriver.ANNA, "anna1234");
        menu = app.await(MainMenuForm.class);
    }

    /** The menu shows the server's balance; every entry opens its screen and back returns. */
    @Test
    public void mainMenu() throws Exception {
        assertTrue(app.text(), app.text().contains(TextUtil.formatAmount(2595000, false)));
        Class<?>[] screens = {PayFormScreen.class, PayFormScreen.class, ServiceListScreen.class,
                TransactionHistoryScreen.class, SettingsScreen.class};
        for (int i = 0; i < screens.length; i++) {
            app.open(i, screens[i]);
            app.fire("back");
            assertSame(menu, app.await(MainMenuForm.class));
            assertEquals(i, app.screen().list.getSelectedIndex());
        }
    }

    /** Pay Jan, picked from the favourites: confirm, PIN, receipt, menu; money and favourites move. */
    @Test
    public void sendMoney() throws Exception {
        PayFormScreen form = openPay(0);
        app.fire("chooseFavs");
        app.await(ContactPickerScreen.class, "Jan Nowak");
        String favs = app.text();
        assertTrue(favs, favs.indexOf("Ewa Lis") < favs.indexOf("Jan Nowak"));
        app.select(1);
        app.fire("select");
        assertSame(form, app.await(PayFormScreen.class));
        assertEquals("+48602200200", app.field(0).getText());
        app.field(1).acceptText("15");
        app.field(2).acceptText("50");
        app.field(3).acceptText("Obiad");
        app.fire("next");
        app.await(PayConfirmScreen.class, "Jan Nowak (602200200)");
        String confirm = app.text();
        assertTrue(confirm, confirm.contains(s("VERIFIED_PRIVATE")) && confirm.contains("15,50") && confirm.contains("Obiad"));
        app.type(0, "1234");
        app.fire("confirm");
        app.await(PayConfirmScreen.class, s("payRef"));
        String ref = app.server.getLastRequest("confirmPay").replaceAll(".*\"paymentReference\":\"([0-9]+)\".*", "$1");
        assertTrue(app.text(), app.text().contains(ref));
        app.fire("ok");
        app.await(MainMenuForm.class, TextUtil.formatAmount(2440000, false));
        openPay(0);
        app.fire("chooseFavs");
        app.await(ContactPickerScreen.class, "Ewa Lis");
        assertTrue(app.text(), app.text().indexOf("Jan Nowak") < app.text().indexOf("Ewa Lis"));
    }

    /**
     * Down walks the whole phone book, the row reached whole above the command bar; a contact
     * without a name is listed by its number, and so are those after it; the search matches the
     * start of any word of a name; select fills the number.
     */
    @Test
    public void pickFromPhoneBook() throws Exception {
        PayFormScreen form = openPay(0);
        app.fire("choosePhonebook");
        BaseScreen picker = app.await(ContactPickerScreen.class, "Charity Vote");
        assertTrue(app.text(), app.text().contains("\n2345"));
        for (int i = 0; i < 8; i++) {
            app.press(-2);
        }
        assertEquals(8, picker.list.getSelectedIndex());
        Widget row = picker.list.getSelected();
        ScrollView view = sky.MainScreen.instance.getContentArea();
        long end = System.currentTimeMillis() + 3000;
        while (row.getYOffsetFrom(view, true) + row.getHeight() > view.getHeight() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(row.getYOffsetFrom(view, true) + row.getHeight() <= view.getHeight());
        search("now", "221234567", "Anna");
        search("an", "Anna Kowalska", "Jan");
        search("x", s("listEmpty"), "Ewa");
        search("ma", "227654321", "Piotr");
        app.select(1);
        app.fire("select");
        assertSame(form, app.await(PayFormScreen.class));
        assertEquals("227654321", app.field(0).getText());
    }

    /** Invite: fixed message; an existing user is refused, a new number gets the invitation. */
    @Test
    public void inviteFriend() throws Exception {
        PayFormScreen form = openPay(1);
        assertEquals(s("inviteMess"), app.field(3).getText());
        assertFalse(app.field(3).isFocusable());
        app.field(0).acceptText("602200200");
        app.fire("next");
        assertSame(form, app.message(s("inviteAlreadyExists"), PayFormScreen.class));
        app.field(0).acceptText("605500500");
        app.fire("next");
        app.await(PayConfirmScreen.class, s("inviteNewFriendQuestion"));
        app.type(0, "1234");
        app.fire("confirm");
        app.await(PayConfirmScreen.class, s("payRef"));
        assertEquals(2595000, app.server.getBalance(AppDriver.ANNA));
    }

    /**
     * Each check of the form, and the server's refusal of more than the balance, shows its
     * message and returns to the form as it was.
     */
    @Test
    public void payFormChecks() throws Exception {
        PayFormScreen form = openPay(0);
        String[][] cases = {
            {"123", "1", "", "errorPhoneNumberBad"},
            {"+48601100100", "1", "", "errorPayToOneself"},
            {"602200200", "10000", "", "errorBadAmountString"},
            {"602200200", "1", "5a", "errorBadAmountString"},
            {"602200200", "9999", "", "errorNotEnoughMoney"},
        };
        for (int i = 0; i < cases.length; i++) {
            app.field(0).acceptText(cases[i][0]);
            app.field(1).acceptText(cases[i][1]);
            app.field(2).acceptText(cases[i][2]);
            app.fire("next");
            assertSame(form, app.message(s(cases[i][3]), PayFormScreen.class));
            assertEquals(cases[i][0], app.field(0).getText());
        }
    }

    /** Short numbers pick the fields by their first digit; a long one enables all again. */
    @Test
    public void shortNumberFieldRules() throws Exception {
        openPay(0);
        app.field(0).acceptText("2345");
        assertTrue(app.field(1).isFocusable() && app.field(2).isFocusable() && !app.field(3).isFocusable());
        app.field(0).acceptText("7100");
        assertTrue(!app.field(1).isFocusable() && !app.field(2).isFocusable() && app.field(3).isFocusable());
        app.field(0).acceptText("123");
        assertTrue(!app.field(1).isFocusable() && app.field(3).isFocusable());
        app.field(0).acceptText("602200200");
        assertTrue(app.field(1).isFocusable() && app.field(2).isFocusable() && app.field(3).isFocusable());
        app.field(0).acceptText("7100");
        app.fire("next");
        app.await(PayConfirmScreen.class, "Charity Vote (7100)");
        assertTrue(app.text(), app.text().contains(TextUtil.formatAmount(20000, false)));
    }

    /** A PIN not of four digits stays on the confirmation; a wrong one shows the tries left. */
    @Test
    public void pinChecks() throws Exception {
        openPay(0);
        app.field(0).acceptText("602200200");
        app.field(1).acceptText("1");
        app.fire("next");
        PayConfirmScreen confirm = app.await(PayConfirmScreen.class, "Jan Nowak");
        String[] pins = {"123", "12a4"};
        for (int i = 0; i < pins.length; i++) {
            app.type(0, pins[i]);
            app.fire("confirm");
            assertSame(confirm, app.message(s("errorInvalidPIN"), PayConfirmScreen.class));
        }
        app.type(0, "1111");
        app.fire("confirm");
        assertSame(confirm, app.message(s("errorWrongPIN1") + "2" + s("errorWrongPIN2"), PayConfirmScreen.class));
    }

    private PayFormScreen openPay(int entry) throws Exception {
        return app.open(entry, PayFormScreen.class);
    }

    /** Types into the picker's search field; once typing pauses the list shows only the matches. */
    private void search(String text, String shown, String hidden) throws Exception {
        Container form = app.screen().form;
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChild(i) instanceof TextInputField) {
                ((TextInputField) form.getChild(i)).acceptText(text);
            }
        }
        for (int i = 0; i < 100 && app.text().contains(hidden); i++) {
            Thread.sleep(100);
        }
        assertFalse(app.text(), app.text().contains(hidden));
        app.await(ContactPickerScreen.class, shown);
    }
}
