package unnamed;

import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.microemu.MIDletBridge;

import sky.AppConfig;
import sky.Starter;

/**
 * Jobs 1 and 5 and log out: the next start logs in with the stored credentials; a newer client
 * version is offered first and no goes on; log out forgets the credentials, so the next start
 * asks for the phone number, whose exit ends the application.
 */
public class StoredLoginTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void theNextStartLogsInByItselfUntilLogOut() throws Exception {
        app.loginAs(AppDriver.ANNA, "anna1234");
        app.restart();
        app.await(MainMenuForm.class);

        app.server.setClientVersion("1.0.1");
        app.restart();
        app.await(UpdatePromptScreen.class);
        app.fire("No");
        app.await(MainMenuForm.class);

        app.open(4, SettingsScreen.class);
        app.open(4, WelcomeForm.class);
        // read back as a start after the emulator was closed without the app's exit
        AppConfig.getInstance().load();
        assertNull(AppConfig.getInstance().getPassword());
        app.restart();
        app.await(WelcomeForm.class);
        app.fire("exit");
        assertNull(MIDletBridge.getMIDletContext(Starter.current));
    }
}
