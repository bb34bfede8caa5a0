package sky;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ActivationCodeForm;
import unnamed.ErrorReporter;
import unnamed.LoginTask2;
import unnamed.MainCanvas;
import unnamed.ServerSession;
import unnamed.TextUtil;
import unnamed.WelcomeForm;
import unnamed.WelcomeScreen;

/**
 * The MIDlet: loads the strings and the stored settings, builds the canvas and opens the first
 * screen. It also holds the one ServerSession every screen and task talks through.
 */
public final class Starter extends MIDlet
{
    /**
     * The running MIDlet; set when the platform constructs it.
     */
    public static Starter current = null;

    /**
     * Made on first use, after AppConfig is loaded, because the ServerSession constructor reads
     * the saved server URL.
     */
    private static ServerSession tipCom = null;

    /**
     * startApp runs again after a pause; everything is built only on the first call.
     */
    private boolean started = false;

    public Starter()
    {
        current = this;
    }

    protected void startApp()
    {
        if (started)
        {
            return;
        }
        started = true;

        Strings strings = Strings.getInstance();
        strings.init();
        ErrorReporter.setStore(strings);

        // A failed load leaves the defaults in place.
        AppConfig config = AppConfig.getInstance();
        try
        {
            config.load();
        }
        catch (AppException e)
        {
            Logger.getInstance().log("AppConfig not loaded: " + e.getMessage());
        }
        if (config.getLanguage() != null)
        {
            strings.setLanguage(config.getLanguage());
        }
        // Sent as the application version at login and compared with the server's client version.
        TextUtil.setAppVersion(getAppPropertyWithDefault("MIDlet-Version", ""));

        new MainCanvas().init();
        showFirstScreen(config);
    }

    /**
     * Terms until they are accepted, then a login with the stored credentials, then the code form
     * while an activation is pending, else the phone number form.
     */
    private void showFirstScreen(AppConfig config)
    {
        ServerSession session = getTipCom();
        if (!config.isWelcomeAccepted())
        {
            new WelcomeScreen().show();
        }
        else if (config.getLogin() != null && config.getPassword() != null)
        {
            session.setCredentials(config.getLogin(), config.getPassword());
            // A failed login returns to the phone number form.
            new LoginTask2(session, true, AppMain.createUiManager(), new WelcomeForm(), true).startWorkers();
        }
        else if (config.getLogin() != null && config.getFlag(config.getFlagKey()))
        {
            // A code sent again goes to the stored number.
            session.setCredentials(config.getLogin(), null);
            new ActivationCodeForm(new WelcomeForm(), false).show();
        }
        else
        {
            new WelcomeForm().show();
        }
    }

    protected void pauseApp()
    {
    }

    /**
     * Saves what is kept in RMS and ends the MIDlet. Public, because screens end the application
     * through it.
     */
    public void destroyApp(boolean unconditional)
    {
        try
        {
            AppConfig.getInstance().save();
        }
        catch (AppException e)
        {
            Logger.getInstance().log("AppConfig not saved: " + e.getMessage());
        }
        // Settings that were never loaded this run are not written, so the stored ones survive.
        if (ServicesSettings.isLoaded())
        {
            try
            {
                ServicesSettings.getInstance().save();
            }
            catch (AppException e)
            {
                Logger.getInstance().log("ServicesSettings not saved: " + e.getMessage());
            }
        }
        notifyDestroyed();
    }

    /**
     * The session with the server. The "Server-URL" property may list several URLs separated by
     * commas; the next one is tried when a certificate fails. A server URL saved in AppConfig
     * wins (see the ServerSession constructor).
     */
    public static ServerSession getTipCom()
    {
        if (tipCom == null)
        {
            String[] urls = TextUtil.split(getAppPropertyWithDefault("Server-URL", ""), ",");
            for (int i = 0; i < urls.length; i++)
            {
                urls[i] = urls[i].trim();
            }
            tipCom = new ServerSession(urls, System.getProperty("microedition.platform"),
                AppConfig.getInstance().getPassword());
        }
        return tipCom;
    }

    public static String getProgramName()
    {
        return getAppPropertyWithDefault("Program-Name", getAppPropertyWithDefault("MIDlet-Name", ""));
    }

    /**
     * A property of the JAD or the manifest, or def when it is not set.
     */
    public static String getAppPropertyWithDefault(String name, String def)
    {
        String value = null;
        if (current != null)
        {
            value = current.getAppProperty(name);
        }
        if (value == null)
        {
            return def;
        }
        return value;
    }

    public static void setCurrentDisplay(Displayable displayable)
    {
        Display.getDisplay(current).setCurrent(displayable);
    }

    public static Displayable getCurrentDisplay()
    {
        return Display.getDisplay(current).getCurrent();
    }
}
