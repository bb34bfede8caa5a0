package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import sky.AppConfig;
import sky.ServicesSettings;

/**
 * Job 11: services. Service lists, suppliers, options and the category tree of the server
 * stand-in's catalog; product forms, purchase, purchased items; the rules of the form fields.
 */
public class ServicesTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void launch() throws Exception {
        app.loginAs(AppDriver.ANNA, "anna1234");
        app.open(2, ServiceListScreen.class, "Public transport");
    }

    /** Public transport → Warsaw → Buy → tree → 20-minute ticket → PIN → receipt → acknowledged. */
    @Test
    public void buyTicket() throws Exception {
        openTicketForm();
        app.fire("next");
        await(TicketDetailsScreen.class, "3,40 PLN");
        app.type(0, "1234");
        app.fire("confirm");
        String receipt = await(TicketDetailsScreen.class, s("ticketOkMessage"));
        String validTo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 20 * 60000));
        assertTrue(receipt, receipt.contains(s("validTo") + "\n" + validTo));
        String reference = app.server.getLastRequest("confirmPay").replaceAll(".*\"paymentReference\":\"([0-9]+)\".*", "$1");
        until("confirmPayAck", reference);
        app.fire("ok");
        await(ServiceListScreen.class, "My tickets");
    }

    /**
     * Back walks up the tree to where it was, then to the options and the service lists; an info
     * product has no next; a supplier not remembered is asked again, and "change city" asks too,
     * and back from the options of a type's only supplier reaches the service lists.
     */
    @Test
    public void treeSuppliersAndOptions() throws Exception {
        open(0, ServiceListScreen.class, "Krakow Transport");
        open(0, ServiceListScreen.class, "Change city");
        open(0, ServiceListScreen.class, "Fares and zones");
        open(1, ServiceListScreen.class, "30-day city card ticket");
        app.fire("back");
        await(ServiceListScreen.class, "Period tickets");
        assertEquals(1, app.screen().list.getSelectedIndex());
        open(2, FormScreen.class, "110.00 PLN");
        assertFalse(app.labels().contains(s("next")));
        app.fire("back");
        await(ServiceListScreen.class, "Fares and zones");
        app.fire("back");
        await(ServiceListScreen.class, "Change city");
        open(2, ServiceListScreen.class, "Krakow Transport");
        open(1, ServiceListScreen.class, "Change city");
        app.fire("back");
        String suppliers = await(ServiceListScreen.class, "Warsaw Transport");
        assertTrue(suppliers, suppliers.contains(s("suplliersTitle")));
        assertEquals(1, app.screen().list.getSelectedIndex());
        // a type's only supplier, not remembered: back from its options lists it, then the service lists
        for (Service supplier : ServicesSettings.getSuppliers()) {
            supplier.rememberSupplierForServiceType = false;
        }
        app.fire("back");
        await(ServiceListScreen.class, "Public transport");
        open(1, ServiceListScreen.class, "My parking tickets");
        app.fire("back");
        await(ServiceListScreen.class, s("suplliersTitle"));
        app.fire("back");
        await(ServiceListScreen.class, "Public transport");
    }

    /**
     * Mobile top-up has one supplier and one option: both are taken without asking. The dynamic
     * product is loaded with the own number; the contact field offers the pickers while focused,
     * and the favourite picked is the number topped up.
     */
    @Test
    public void topUp() throws Exception {
        open(2, ServiceListScreen.class, "Top up my number");
        open(1, FormScreen.class, "Top up my number (601100100)");
        app.fire("back");
        open(0, FormScreen.class, "Top up a number");
        assertTrue(app.labels().contains(s("chooseFavs")));
        assertTrue(app.labels().contains(s("choosePhonebook")));
        app.select(1);
        assertFalse(app.labels().contains(s("chooseFavs")));
        app.select(0);
        app.fire("chooseFavs");
        app.await(ContactPickerScreen.class, "Jan Nowak");
        app.select(1);
        app.fire("select");
        app.await(FormScreen.class, "+48602200200");
        app.fire("next");
        await(TicketDetailsScreen.class, "To pay");
        app.type(0, "1234");
        app.fire("confirm");
        String receipt = await(TicketDetailsScreen.class, "Confirmation code");
        assertTrue(receipt, receipt.contains("+48602200200"));
        // the custom receipt is acknowledged like any other
        until("confirmPayAck", app.server.getLastRequest("confirmPay").replaceAll(".*\"paymentReference\":\"([0-9]+)\".*", "$1"));
    }

    /** Parking bought, then listed under "my parking tickets"; its page blinks and offers the extension. */
    @Test
    public void purchasedItems() throws Exception {
        open(1, ServiceListScreen.class, "My parking tickets");
        open(0, ServiceListScreen.class, "Parking ticket");
        open(0, FormScreen.class, "Registration number");
        app.field(0).acceptText("WA12345");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        app.field(2).acceptText(String.valueOf(later.get(Calendar.HOUR_OF_DAY)));
        app.field(3).acceptText("30");
        app.fire("next");
        await(TicketDetailsScreen.class, "WA12345");
        app.type(0, "1234");
        app.fire("confirm");
        await(TicketDetailsScreen.class, s("ticketOkMessage"));
        app.fire("ok");
        await(ServiceListScreen.class, "My parking tickets");
        open(1, ListScreen.class, "Parking ticket, ");
        open(0, ContentScreen.class, "Control code");
        String page = app.text();
        assertTrue(page, page.contains("WA12345") && page.contains("Valid"));
        assertBlinks("Valid until");
        assertTrue(find(app.screen().form, "Control code") instanceof ContentPanel);
        // back from an action's form, the value blinks again
        app.fireLabel("Extend parking");
        await(FormScreen.class, "New end time (hh:mm)");
        app.fire("back");
        app.await(ContentScreen.class);
        assertBlinks("Valid until");
        app.fireLabel("Extend parking");
        await(FormScreen.class, "New end time (hh:mm)");
        later.add(Calendar.HOUR_OF_DAY, 1);
        app.field(0).acceptText(String.valueOf(later.get(Calendar.HOUR_OF_DAY)));
        app.field(1).acceptText("30");
        app.fire("next");
        await(TicketDetailsScreen.class, "4,00 PLN");
        app.type(0, "1234");
        app.fire("confirm");
        await(TicketDetailsScreen.class, s("ticketOkMessage"));
    }

    /** The card number is checked, enciphered with the fetched key and deciphered by the server. */
    @Test
    public void cardPayoutIsEnciphered() throws Exception {
        open(3, ServiceListScreen.class, "My card payouts");
        open(0, ServiceListScreen.class, "Payout to a payment card");
        open(0, FormScreen.class, "Card number");
        assertNull(AppConfig.getServiceKey("CARDOUT"));
        app.field(0).acceptText("12");
        app.field(1).acceptText("50");
        app.field(3).acceptText("4111111111111111");
        app.field(4).acceptText("1229");
        app.field(5).acceptText("123");
        app.field(6).acceptText("Anna Kowalska");
        app.fire("next");
        String details = await(TicketDetailsScreen.class, "12,50 PLN");
        assertTrue(details, details.contains("***\n"));
        assertNotNull(AppConfig.getServiceKey("CARDOUT"));
        String sent = app.server.getLastRequest("initPay");
        assertFalse(sent, sent.contains("4111111111111111") || sent.contains("S=123"));
        app.type(0, "1234");
        app.fire("confirm");
        await(TicketDetailsScreen.class, "Visa-x-1111");
    }

    /** Luhn, exact length, required fields, a list choice disabling a field; an expired key is fetched again. */
    @Test
    public void formRules() throws Exception {
        open(3, ServiceListScreen.class, "My card payouts");
        open(0, ServiceListScreen.class, "Payout to a payment card");
        open(0, FormScreen.class, "Card number");
        app.field(0).acceptText("12");
        app.field(3).acceptText("4111111111111112");
        app.field(4).acceptText("1229");
        app.field(5).acceptText("123");
        app.field(6).acceptText("Anna Kowalska");
        expectError(s("errorCardNumberBad"));
        app.field(3).acceptText("4111111111111111");
        app.field(4).acceptText("129");
        expectError("Expiry date (MMYY)");
        app.field(4).acceptText("1229");
        app.field(6).acceptText("");
        expectError(s("notAllFieldsFilled"));
        app.field(6).acceptText("Anna Kowalska");
        AppConfig.store("CARDOUT", new ServiceKey(new JsonObject("{\"cryptoAlgorithm\":\"RSA\",\"publicKey\":\"AAAA\",\"validTillTimestamp\":1}")));
        app.fire("next");
        await(TicketDetailsScreen.class, "12,00 PLN");
        assertTrue(AppConfig.getServiceKey("CARDOUT").validTillTimestamp > System.currentTimeMillis());

        app.fire("back");
        await(FormScreen.class, "Card number");
        app.fire("back");
        app.fire("back");
        app.fire("back");
        await(ServiceListScreen.class, "Public transport");
        openTicketForm();
        Widget idCard = app.screen().list.getChild(1);
        assertFalse(idCard.isFocusable());
        ((ChoiceField) app.screen().list.getChild(0)).selectIndex(1);
        assertTrue(idCard.isFocusable());
        app.field(1).acceptText("ABC12");
        expectError("ID card number");
    }

    /** Down past an amount's or a time's last field goes to the next field, never to the group. */
    @Test
    public void amountAndTimeFocus() throws Exception {
        open(3, ServiceListScreen.class, "My card payouts");
        open(0, ServiceListScreen.class, "Payout to a payment card");
        open(0, FormScreen.class, "Card number");
        app.select(1);
        app.press(-2);
        assertEquals(3, app.screen().list.getSelectedIndex());
        app.fire("back");
        app.fire("back");
        app.fire("back");
        await(ServiceListScreen.class, "Public transport");
        open(1, ServiceListScreen.class, "My parking tickets");
        open(0, ServiceListScreen.class, "Parking ticket");
        open(0, FormScreen.class, "Registration number");
        app.select(1);
        for (int i = 0; i < 20 && app.screen().list.getSelectedIndex() == 1; i++) {
            app.hold(-2, 200);
            Thread.sleep(100);
        }
        assertEquals(2, app.screen().list.getSelectedIndex());
        app.press(-2);
        app.press(-2);
        assertEquals(3, app.screen().list.getSelectedIndex());
    }

    /** Versions, lists, trees, the chosen supplier and cached field values are kept over a restart. */
    @Test
    public void settingsSurviveRestart() throws Exception {
        openTicketForm();
        ((ChoiceField) app.screen().list.getChild(0)).selectIndex(1);
        app.field(1).acceptText("ABC123456");
        app.fire("next");
        await(TicketDetailsScreen.class, "ABC123456");
        String treeRequest = app.server.getLastRequest("getChargeableServicesForSupplier");
        app.restart();
        app.await(MainMenuForm.class);
        app.open(2, ServiceListScreen.class, "Public transport");
        open(0, ServiceListScreen.class, "Change city");
        String list = app.server.getLastRequest("getChargeableServicesList");
        assertTrue(list, list.contains("\"servicesListVersion\":\"ZTM-3."));
        assertEquals("the stored tree is used", treeRequest, app.server.getLastRequest("getChargeableServicesForSupplier"));
        open(0, ServiceListScreen.class, "Single-fare tickets");
        open(0, ServiceListScreen.class, "75-minute ticket");
        String form = open(0, FormScreen.class, "ABC123456");
        assertTrue(form, form.contains("Personal ticket"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Public transport → Warsaw Transport → buy a ticket → single-fare → the 20-minute ticket. */
    private void openTicketForm() throws Exception {
        open(0, ServiceListScreen.class, "Krakow Transport");
        open(0, ServiceListScreen.class, "Change city");
        open(0, ServiceListScreen.class, "Single-fare tickets");
        open(0, ServiceListScreen.class, "75-minute ticket");
        open(0, FormScreen.class, "ID card number");
    }

    /** Focuses the index-th item, fires select and waits for the screen showing text. */
    private String open(int index, Class<?> type, String text) throws Exception {
        app.open(index, type, text);
        return app.text();
    }

    /** Waits until a screen of the type shows the text; returns all its text. */
    private String await(Class<?> type, String text) throws Exception {
        app.await(type, text);
        return app.text();
    }

    /** Waits until the server got a request of the procedure containing text. */
    private void until(String procedure, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String request = app.server.getLastRequest(procedure);
            if (request != null && request.contains(text)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + procedure + " with " + text);
    }

    /** Next shows an error containing the text; OK returns to the form. */
    private void expectError(String text) throws Exception {
        app.fire("next");
        app.message(text, FormScreen.class);
    }

    /** The value of the label on the current screen turns visible and invisible in turn. */
    private void assertBlinks(String label) throws InterruptedException {
        Widget value = find(app.screen().form, label);
        boolean visible = value.isVisible();
        long end = System.currentTimeMillis() + 2000;
        while (value.isVisible() == visible && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("the " + label + " value blinks", value.isVisible() != visible);
    }

    /** The text item after the one showing label (a display item's value). */
    private static Widget find(Container c, String label) {
        for (int i = 0; i + 1 < c.getChildCount(); i++) {
            Widget w = c.getChild(i);
            if (w instanceof TextItem && label.equals(((TextItem) w).getText())) {
                return c.getChild(i + 1);
            }
        }
        throw new AssertionError("no " + label);
    }
}
