/*
 * Checks how server failures become AppExceptions and which screen each one leads to. The first
 * test reads ErrorHandler2's private error table by reflection and checks each row's key, its
 * translations and its return screen. It then checks a server-supplied text and title. The second
 * test expires the server's sessions and still expects the history to load. The third points
 * sessions at a port that never answers and at a closed port, covering the timeout, the single-try
 * connection error and a forgotten-password task. Each test starts from a new app and server
 * through the AppDriver rule.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.AppDriver.s;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;

import sky.AppException;
import sky.Languages;
import sky.Strings;

/** Job 13: server errors, an expired session and tasks that fail to reach the server. */
public class ErrorsTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Returns the AppException that handleServerError throws for the parsed JSON, or null when it
     * returns normally, so a response without an error can be told apart from one with.
     */
    private static AppException error(ErrorHandler2 handler, String json) throws Exception {
        try {
            handler.handleServerError(new JsonObject(json));
        } catch (AppException e) {
            return e;
        }
        return null;
    }

    @Test
    public void serverCodesMapToTheirTextAndScreen() throws Exception {
        WelcomeForm welcome = app.acceptTerms();
        ErrorHandler2 handler = new ErrorHandler2();
        MessageForm payScreen = new MessageForm("pay", "", welcome);
        // Handler keys P and D are tied to known screens so each row's third column can be checked
        // against them. L is not registered, and a fresh WelcomeForm is expected for it.
        handler.registerScreen("P", payScreen);
        handler.registerScreen("D", welcome);
        // Per the assertions below, each row holds the server code, then the expected key, then
        // the handler key of its return screen.
        Field f = ErrorHandler2.class.getDeclaredField("errorTable");
        f.setAccessible(true);
        // every row: its key, with a text in each language, and the screen its handler key names
        for (String[] row : (String[][]) f.get(handler)) {
            AppException e = error(handler, "{\"errorMessage\":\"" + row[0] + "\"}");
            assertEquals(row[0], row[1], e.getKey());
            // The results are discarded, so this loop only requires that a text can be fetched for
            // the key in every language without an exception.
            for (byte i = 0; i < Languages.getLanguages().length; i++) {
                Strings.getInstance().getStringForLanguage(row[1], Languages.getLanguage(i));
            }
            if ("L".equals(row[2])) {
                assertTrue(row[0], e.getReturnScreen() instanceof WelcomeForm && e.getReturnScreen() != welcome);
            } else if ("P".equals(row[2])) {
                assertSame(row[0], payScreen, e.getReturnScreen());
            } else if ("D".equals(row[2])) {
                assertSame(row[0], welcome, e.getReturnScreen());
            } else {
                assertNull(row[0], e.getReturnScreen());
            }
        }
        // A response without errorMessage yields no exception.
        assertNull(error(handler, "{\"balance\":1}"));
        assertEquals("errorServerSide", error(handler, "{\"errorMessage\":\"SYSTEM_ERROR_MSG\"}").getKey());
        // A code missing from the table, such as NEW_CODE, falls back to errorIOException.
        assertEquals("errorIOException", error(handler, "{\"errorMessage\":\"NEW_CODE\"}").getKey());

        // a server's own message and window name replace the text and the title
        ErrorReporter.getInstance().report(error(handler,
                "{\"errorMessage\":\"PAY_TO_ONESELF\",\"additionalMessage\":\"Not to yourself\",\"windowName\":\"Payment\"}"));
        app.await(MessageForm.class);
        assertTrue(app.text(), app.text().contains("Payment\n") && app.text().contains("Not to yourself\n")
                && !app.text().contains(s("errorPayToOneself")));
    }

    @Test
    public void expiredSessionLogsInAgain() throws Exception {
        app.loginAs(AppDriver.ANNA, "anna1234");
        app.server.expireSessions();
        // The menu's fourth item must open the history with Jan Nowak's row even though the
        // session expired just before.
        app.open(3, TransactionHistoryScreen.class);
        assertTrue(app.text(), app.text().contains("Jan Nowak"));
    }

    @Test
    public void unreachableServerAndTimeout() throws Exception {
        WelcomeForm welcome = app.acceptTerms();
        // The socket is bound but never accepted from, so a request to it gets no reply and the
        // task keeps waiting.
        ServerSocket silent = new ServerSocket(0);
        try {
            ServerSession session = new ServerSession(new String[] {"http://127.0.0.1:" + silent.getLocalPort() + "/"}, null, null);
            session.setCredentials(AppDriver.ANNA, "anna1234");
            // a task still waiting when its time is up: the waiting screen goes, errorTimeout shows
            HistoryLoadTask task = new HistoryLoadTask(session, welcome, welcome);
            task.startWorkers();
            app.await(WaitingScreen.class);
            // Called directly rather than after the real time limit, so the test does not sit
            // through it.
            task.checkTimeout();
            app.await(MessageForm.class);
            assertTrue(app.text(), app.text().contains(s("errorTimeout")));
            assertTrue(task.isCancelled());
        } finally {
            // Closed in finally so the port is released even when an assertion fails.
            silent.close();
        }
        // single-try mode (payments): one failed attempt gives the connection error, back to the menu
        ServerSession closed = new ServerSession(new String[] {"http://127.0.0.1:1/"}, null, null);
        closed.setCredentials(AppDriver.ANNA, "anna1234");
        closed.disableRetries(2);
        try {
            // Here the call throws synchronously, unlike the task paths that report through a
            // message form.
            closed.loadHistory(15);
            fail();
        } catch (AppException e) {
            assertEquals("errorTransactionConnectionError", e.getKey());
            assertTrue(e.getReturnScreen() instanceof MainMenuForm);
        }
        // a forgotten password that does not reach the server says so
        closed.disableRetries(2);
        // The task runs on its workers, so the test waits for the message form that carries the
        // connection error.
        new ForgotPasswordTask(closed, welcome).startWorkers();
        app.await(MessageForm.class, s("errorTransactionConnectionError"));
    }
}
