/*
 * Tests the payment history through the running app and the test server, mostly with the seeded
 * account ANNA logged in. The tests cover several cases: a payment made on the server showing as
 * the newest row with its minute, counterpart, signed amount and colour; the summary of one row;
 * the cached list versus a refresh that also updates the menu balance; and an empty history
 * without a select command. The last test builds TransactionViewModel straight from JSON to check
 * titles and statuses of special message types. Before each test the default time zone is set to
 * Warsaw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.AppDriver.s;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** Job 10: the history of payments, its rows and the summary of one; refresh; an empty history. */
public class HistoryTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void warsawTime() {
        // Not GMT, so that the server's offset (sent in microseconds like the times) counts.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
    }

    /**
     * Uses the default zone set in warsawTime, so the expected minute matches the one the app
     * shows.
     */
    static String minute(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    /**
     * Focuses the main menu's fourth item and selects it. Callers then wait for
     * TransactionHistoryScreen, because the list loads behind a wait text.
     */
    private void openHistory() {
        app.select(3);
        app.fire("select");
    }

    /**
     * Reads the private textColor through reflection, and f.get hands it back boxed as an Integer.
     */
    private static int colour(TextItem t) throws Exception {
        java.lang.reflect.Field f = TextItem.class.getDeclaredField("textColor");
        f.setAccessible(true);
        return ((Integer) f.get(t)).intValue();
    }

    @Test
    public void historyShowsPaymentsBothWaysAndTheSummaryOfOne() throws Exception {
        app.loginAs(AppDriver.ANNA, "anna1234");
        // Near the end of a minute the test waits 2.5 s, so the payment is stamped in the same
        // minute as when. For example, at 12:00:58.5 it waits until 12:01:01, and both read 12:01.
        if (System.currentTimeMillis() % 60000 > 58000) {
            Thread.sleep(2500);
        }
        String when = minute(System.currentTimeMillis());
        // 50000 shows as +5,00 PLN here and 10000 as +1,00 PLN below, so amounts are sent in
        // ten-thousandths of the displayed unit.
        app.server.pay(AppDriver.JAN, AppDriver.ANNA, 50000, "Lunch");
        openHistory();
        // Checked straight after select, while the list is still loading.
        assertTrue(app.text(), app.text().contains(s("pleaseWait")));
        app.await(TransactionHistoryScreen.class, when + "\nJan Nowak\n+5,00 PLN");
        String rows = app.text();
        assertTrue(rows, rows.contains("\nEwa Lis\n-8,00 PLN") && rows.contains("\n" + s("deposit") + "\n+250,00 PLN"));
        TransactionHistoryScreen history = (TransactionHistoryScreen) app.screen();
        // Child 2 of a row is its amount. The newest row, the incoming payment, must be green
        // 0x009900, and the second row red 0xcc0000.
        assertEquals(0x009900, colour((TextItem) ((TransactionItem) history.list.getChild(0)).getChild(2)));
        assertEquals(0xcc0000, colour((TextItem) ((TransactionItem) history.list.getChild(1)).getChild(2)));

        // Select opens the focused row, the first and newest one.
        app.fire("select");
        app.await(TransferSummaryScreen.class);
        String summary = app.text();
        // The summary shows the counterpart's number without its leading 48, so 48602200200 shows
        // as 602200200.
        assertTrue(summary, summary.contains(when + "\nJan Nowak (602200200)\n+5,00 PLN\n"));
        // The payment reference is generated by the server, so only its form of 18 digits is
        // matched.
        assertTrue(summary, summary.matches("(?s).*\n" + s("payRef") + "\n[0-9]{18}\n" + s("shortMessage") + "\nLunch\n.*"));
        app.fire("back");
        app.await(TransactionHistoryScreen.class);
    }

    @Test
    public void refreshReloadsAndTheNewestBalanceBecomesTheAccountBalance() throws Exception {
        app.loginAs(AppDriver.ANNA, "anna1234");
        openHistory();
        app.await(TransactionHistoryScreen.class, "Ewa Lis");
        app.fire("back");
        app.await(MainMenuForm.class);
        app.server.pay(AppDriver.JAN, AppDriver.ANNA, 10000, "Tip");
        openHistory();
        // Cached: shown at once, without the payment made meanwhile.
        app.await(TransactionHistoryScreen.class, "Ewa Lis");
        String cached = app.text();
        assertFalse(cached, cached.contains("+1,00 PLN"));
        app.fire("refresh");
        // After the refresh the new payment must come before Ewa Lis's row, newest first.
        app.await(TransactionHistoryScreen.class, "Jan Nowak\n+1,00 PLN");
        String rows = app.text();
        assertTrue(rows, rows.indexOf("+1,00 PLN") < rows.indexOf("Ewa Lis"));
        app.fire("back");
        app.await(MainMenuForm.class);
        // Back on the menu, the balance must show 260,50 PLN.
        assertTrue(app.text(), app.text().contains("260,50 PLN"));
    }

    @Test
    public void anEmptyHistorySaysSoAndOffersNoSelect() throws Exception {
        // A new account with no payments, so the history has nothing to list.
        app.server.addAccount("48604400400", "Olek Nowy", "olek@example.com", "olek2024", "1357", 0);
        app.loginAs("48604400400", "olek2024");
        openHistory();
        app.await(TransactionHistoryScreen.class, s("listEmpty"));
        // Each label ends with a newline in labels(), so the suffix matches only a whole label
        // equal to select.
        assertFalse(app.labels(), app.labels().contains(s("select") + "\n"));
        app.fire("back");
        app.await(MainMenuForm.class);
    }

    @Test
    public void feesAndPendingPaymentsGetTheirOwnTitlesAndStatuses() throws Exception {
        // No login is needed, because the view models below are built from JSON alone; the app
        // only has to be up for its strings.
        app.await(WelcomeScreen.class);
        // A shared event from ANNA to JAN; each case appends its own messageType and closes the
        // object.
        String event = "{\"messageTimestamp\":1,\"gmtOffset\":0,\"amountInTicks\":-5000,\"balanceAfterTransaction\":0,"
                + "\"availableBalanceAfterTransaction\":0,\"toSkyCashId\":\"phone:48602200200\",\"toName\":\"Jan Nowak\","
                + "\"fromSkyCashId\":\"phone:48601100100\",\"fromName\":\"Anna Kowalska\",\"messageType\":\"";
        TransactionViewModel fee = new TransactionViewModel(new Transaction(new JsonObject(event + "smsFeeDebit\"}")));
        assertEquals(s("smsFeeDebit"), fee.title);
        assertEquals("", fee.statusText);
        // A pending payment keeps the counterpart as its title and gets the status text of its
        // type.
        TransactionViewModel pending = new TransactionViewModel(new Transaction(new JsonObject(event + "reservePending\"}")));
        assertEquals("Jan Nowak", pending.title);
        assertEquals(s("reservePending"), pending.statusText);
        TransactionViewModel confirmed = new TransactionViewModel(new Transaction(new JsonObject(event + "pendingPayConfirmed\"}")));
        // pendingPayConfirmed shows the text of the key reservePendingConfirmed, not one named
        // after the type.
        assertEquals(s("reservePendingConfirmed"), confirmed.statusText);
        TransactionViewModel credit = new TransactionViewModel(new Transaction(new JsonObject(event + "credit\"}")));
        // For a credit the detail line names the sender, and phone:48601100100 becomes 601100100
        // in brackets.
        assertEquals("Anna Kowalska (601100100)", credit.detailLine);
    }
}
