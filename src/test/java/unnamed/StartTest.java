package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** Job 1: the first start shows the terms; once accepted, the next start goes to the phone form. */
public class StartTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void termsAreShownUntilAccepted() throws Exception {
        app.await(WelcomeScreen.class);
        assertTrue(app.text(), app.text().length() > 100);
        app.fire("accept");
        app.await(WelcomeForm.class);
        app.restart();
        app.await(WelcomeForm.class);
    }
}
