package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import sky.AppConfig;
import sky.Strings;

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
        app.select(2);
        app.fire("select");
        await(ServiceListScreen.class, "Public transport");
    }

    /** Public transport → Warsaw → Buy → tree → 20-minute ticket → PIN → receipt → acknowledged. */
    @Test
    public void buyTicket() throws Exception {
        openTicketForm();
        app.fire("next");
        await(TicketDetailsScreen.class, "3,40 PLN");
        app.type(0, "1234");
        app.fire("confirm");
        String receipt = await(TicketDetailsScreen.class, string("ticketOkMessage"));
        String validTo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 20 * 60000));
        assertTrue(receipt, receipt.contains(string("validTo") + "\n" + validTo));
        assertEquals(2595000 - 34000, app.server.getBalance(AppDriver.ANNA));
        String reference = app.server.getLastRequest("confirmPay").replaceAll(".*\"paymentReference\":\"([0-9]+)\".*", "$1");
        until("confirmPayAck", reference);
        app.fire("ok");
        await(ServiceListScreen.class, "My tickets");
    }

    /**
     * Back walks up the tree to where it was, then to the options and the service lists; an info
     * product has no next; a supplier not remembered is asked again, and "change city" asks too.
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
        assertFalse(labels().contains(string("next")));
        app.fire("back");
        await(ServiceListScreen.class, "Fares and zones");
        app.fire("back");
        await(ServiceListScreen.class, "Change city");
        open(2, ServiceListScreen.class, "Krakow Transport");
        open(1, ServiceListScreen.class, "Change city");
        app.fire("back");
        String suppliers = await(ServiceListScreen.class, "Warsaw Transport");
        assertTrue(suppliers, suppliers.contains(string("suplliersTitle")));
        assertEquals(1, app.screen().list.getSelectedIndex());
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
        assertNotNull(app.server.getLastRequest("getDynamicProductInfo"));
        app.fire("back");
        open(0, FormScreen.class, "Top up a number");
        assertTrue(labels().contains(string("chooseFavs")));
        assertTrue(labels().contains(string("choosePhonebook")));
        app.select(1);
        assertFalse(labels().contains(string("chooseFavs")));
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
        assertEquals(2595000 - 200000, app.server.getBalance(AppDriver.ANNA));
    }

    /** Parking bought, then listed under "my parking tickets"; its page blinks and offers the extension. */
    @Test
    public void purchasedItems() throws Exception {
        open(1, ServiceListScreen.class, "My parking tickets");
        open(0, ServiceListScreen.class, "Parking ticket");
        open(0, FormScreen.class, "Registration number");
        fill(0, "WA12345");
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        fill(2, String.valueOf(later.get(Calendar.HOUR_OF_DAY)));
        app.fire("next");
        await(TicketDetailsScreen.class, "WA12345");
        app.type(0, "1234");
        app.fire("confirm");
        await(TicketDetailsScreen.class, string("ticketOkMessage"));
        app.fire("ok");
        await(ServiceListScreen.class, "My parking tickets");
        open(1, ListScreen.class, "Parking ticket, ");
        assertNotNull(app.server.getLastRequest("getPurchasedItemsInfoList"));
        open(0, ContentScreen.class, "Control code");
        String page = app.text();
        assertTrue(page, page.contains("WA12345") && page.contains("Valid"));
        Widget validUntil = find(app.screen().form, "Valid until");
        boolean visible = validUntil.isVisible();
        long end = System.currentTimeMillis() + 2000;
        while (validUntil.isVisible() == visible && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("the valid-until value blinks", validUntil.isVisible() != visible);
        assertTrue(find(app.screen().form, "Control code") instanceof ContentPanel);
        fireLabel("Extend parking");
        await(FormScreen.class, "New end time (hh:mm)");
        long paid = app.server.getBalance(AppDriver.ANNA);
        later.add(Calendar.HOUR_OF_DAY, 1);
        fill(0, String.valueOf(later.get(Calendar.HOUR_OF_DAY)));
        app.fire("next");
        await(TicketDetailsScreen.class, "4,00 PLN");
        app.type(0, "1234");
        app.fire("confirm");
        await(TicketDetailsScreen.class, string("ticketOkMessage"));
        assertEquals(paid - 40000, app.server.getBalance(AppDriver.ANNA));
    }

    /** The card number is checked, enciphered with the fetched key and deciphered by the server. */
    @Test
    public void cardPayoutIsEnciphered() throws Exception {
        open(3, ServiceListScreen.class, "My card payouts");
        open(0, ServiceListScreen.class, "Payout to a payment card");
        open(0, FormScreen.class, "Card number");
        assertNull(AppConfig.getServiceKey("CARDOUT"));
        fill(0, "12");
        fill(1, "50");
        fill(3, "4111111111111111");
        fill(4, "1229");
        fill(5, "123");
        fill(6, "Anna Kowalska");
        app.fire("next");
        String details = await(TicketDetailsScreen.class, "12,50 PLN");
        assertTrue(details, details.contains("***\n"));
        assertNotNull(AppConfig.getServiceKey("CARDOUT"));
        String sent = app.server.getLastRequest("initPay");
        assertFalse(sent, sent.contains("4111111111111111") || sent.contains("S=123"));
        app.type(0, "1234");
        app.fire("confirm");
        await(TicketDetailsScreen.class, "Visa-x-1111");
        assertEquals(2595000 - 125000, app.server.getBalance(AppDriver.ANNA));
    }

    /** Luhn, exact length, required fields, a list choice disabling a field; an expired key is fetched again. */
    @Test
    public void formRules() throws Exception {
        open(3, ServiceListScreen.class, "My card payouts");
        open(0, ServiceListScreen.class, "Payout to a payment card");
        open(0, FormScreen.class, "Card number");
        fill(0, "12");
        fill(3, "4111111111111112");
        fill(4, "1229");
        fill(5, "123");
        fill(6, "Anna Kowalska");
        expectError(string("errorCardNumberBad"));
        fill(3, "4111111111111111");
        fill(4, "129");
        expectError("Expiry date (MMYY)");
        fill(4, "1229");
        fill(6, "");
        expectError(string("notAllFieldsFilled"));
        fill(6, "Anna Kowalska");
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
        fill(1, "ABC12");
        expectError("ID card number");
    }

    /** Versions, lists, trees, the chosen supplier and cached field values are kept over a restart. */
    @Test
    public void settingsSurviveRestart() throws Exception {
        openTicketForm();
        ((ChoiceField) app.screen().list.getChild(0)).selectIndex(1);
        fill(1, "ABC123456");
        app.fire("next");
        await(TicketDetailsScreen.class, "ABC123456");
        String treeRequest = app.server.getLastRequest("getChargeableServicesForSupplier");
        app.restart();
        app.await(MainMenuForm.class);
        app.select(2);
        app.fire("select");
        await(ServiceListScreen.class, "Public transport");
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

    private static String string(String key) {
        return Strings.getInstance().getString(key);
    }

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
        app.select(index);
        app.fire("select");
        return await(type, text);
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

    /** Puts text into the index-th focusable field as the text box's OK does. */
    private void fill(int index, String text) {
        ((TextInputField) app.screen().list.getChild(index)).acceptText(text);
    }

    /** Next shows an error containing the text; OK returns to the form. */
    private void expectError(String text) throws Exception {
        app.fire("next");
        await(MessageForm.class, text);
        app.fire("ok");
        app.await(FormScreen.class);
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

    /** The labels of the screen's commands, one per line. */
    private String labels() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < app.screen().getCommands().size(); i++) {
            Command c = (Command) app.screen().getCommands().elementAt(i);
            b.append(c == null ? "" : c.getLabel()).append('\n');
        }
        return b.toString();
    }

    private void fireLabel(String label) {
        for (int i = 0; i < app.screen().getCommands().size(); i++) {
            Command c = (Command) app.screen().getCommands().elementAt(i);
            if (c != null && label.equals(c.getLabel())) {
                app.screen().commandAction(c, MainCanvas.instance);
                return;
            }
        }
        throw new AssertionError("no command " + label + ":\n" + labels());
    }
}
