package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.junit.rules.ExternalResource;
import org.microemu.app.Headless;

import sky.MainScreen;
import sky.Starter;
import sky.Strings;
import stubs.WalletServer;

/**
 * Test helper: the server stand-in in this JVM on a free port, and the MIDlet started in
 * MicroEmulator's headless mode from the project's JAD, pointed at that port. The MIDlet's
 * classes come from the system class loader, so the tests see the same statics the app uses.
 * RMS lives in files under user.home (set by surefire to target/), cleared before each test.
 * A JUnit rule: {@code @Rule public final AppDriver app = new AppDriver();}
 */
public final class AppDriver extends ExternalResource {

    public static final String ANNA = "48601100100";
    public static final String JAN = "48602200200";

    public WalletServer server;
    private String jad;

    /** Before each test, a new device: empty RMS, the server's seed accounts. */
    protected void before() throws Exception {
        server = new WalletServer(0);
        server.setQuiet(true);
        server.start();
        Path home = Paths.get(System.getProperty("user.home"));
        deleteTree(home.resolve(".microemulator").toFile());
        forgetLastRun();
        Files.createDirectories(home);
        String text = new String(Files.readAllBytes(Paths.get("src/main/jad/wallet.jad")), StandardCharsets.UTF_8)
                .replaceAll("Server-URL: .*", "Server-URL: " + server.getUrl());
        Path file = home.resolve("wallet.jad");
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        jad = file.toString();
        start();
    }

    /**
     * A new device is a new VM on a phone; here the last test's run shares this one. The
     * MIDlet's statics that outlive its end go back to their first values: AppConfig's fields
     * (on the one instance, which screens keep in statics), the session, the services settings.
     */
    private static void forgetLastRun() throws Exception {
        java.lang.reflect.Constructor<sky.AppConfig> fresh = sky.AppConfig.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        sky.AppConfig blank = fresh.newInstance();
        for (java.lang.reflect.Field f : sky.AppConfig.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (java.lang.reflect.Modifier.isFinal(f.getModifiers()) || f.getType() == sky.AppConfig.class) {
                continue;
            } else if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                f.set(null, f.getType() == boolean.class ? (Object) Boolean.FALSE : new java.util.Hashtable());
            } else {
                f.set(sky.AppConfig.getInstance(), f.get(blank));
            }
        }
        java.lang.reflect.Field session = Starter.class.getDeclaredField("tipCom");
        session.setAccessible(true);
        session.set(null, null);
        sky.ServicesSettings.reset();
        sky.ServicesSettings.setSuppliers(new Service[0]);
    }

    private void start() {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--propertiesjad", jad, "sky.Starter"});
    }

    /** Ends the MIDlet as its exit does (saving what it keeps in RMS) and starts it again. */
    public void restart() {
        Starter.current.destroyApp(true);
        start();
    }

    public BaseScreen screen() {
        return BaseScreen.getCurrent();
    }

    /** Waits until a screen of the given class is shown and its commands are installed. */
    public <T> T await(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            BaseScreen s = screen();
            if (type.isInstance(s)) {
                Thread.sleep(300);
                if (screen() == s) {
                    return type.cast(s);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("expected " + type.getSimpleName() + " but "
                + (screen() == null ? "no screen" : screen().getClass().getSimpleName())
                + " shows:\n" + text());
    }

    /** Waits until a screen of the given class shows the text (e.g. once a list has loaded). */
    public <T> T await(Class<T> type, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        T s = await(type);
        while (!text().contains(text) || screen() != s) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no '" + text + "' on " + type.getSimpleName() + ":\n" + text());
            }
            Thread.sleep(100);
            s = await(type);
        }
        return s;
    }

    /** As await, once the screen showing now has gone (e.g. for the same form built anew). */
    public <T> T awaitNew(Class<T> type) throws InterruptedException {
        BaseScreen old = screen();
        long end = System.currentTimeMillis() + 30000;
        while (screen() == old && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return await(type);
    }

    /** The app's text of the key in the current language. */
    public static String s(String key) {
        return Strings.getInstance().getString(key);
    }

    /** Fires the current screen's command whose label is the string of the given key. */
    public void fire(String key) {
        fireLabel(s(key));
    }

    /** Fires the current screen's command with the label. */
    public void fireLabel(String label) {
        BaseScreen s = screen();
        Vector commands = s.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c != null && label.equals(c.getLabel())) {
                s.commandAction(c, MainCanvas.instance);
                return;
            }
        }
        throw new AssertionError("no command '" + label + "' on " + s.getClass().getSimpleName() + ":\n" + labels());
    }

    /** The labels of the current screen's commands, one per line. */
    public String labels() {
        StringBuffer b = new StringBuffer();
        Vector commands = screen().getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            b.append(c == null ? "" : c.getLabel()).append('\n');
        }
        return b.toString();
    }

    /** Focuses the index-th entry, fires select and waits for a screen of the type. */
    public <T> T open(int index, Class<T> type) throws InterruptedException {
        select(index);
        fire("select");
        return await(type);
    }

    /** As open, until the screen shows the text. */
    public <T> T open(int index, Class<T> type, String text) throws InterruptedException {
        select(index);
        fire("select");
        return await(type, text);
    }

    /** A message showing the text; OK, then a screen of the type is back. */
    public <T> T message(String text, Class<T> back) throws InterruptedException {
        await(MessageForm.class, text);
        fire("ok");
        return await(back);
    }

    /** Focuses the index-th focusable item of the current screen. */
    public void select(int index) {
        screen().selectIndex(index);
    }

    /** The index-th item of the current screen's list as a text field (focusable or not). */
    public TextInputField field(int index) {
        return (TextInputField) screen().list.getChild(index);
    }

    /** Puts text into the focused field as the native text box's OK does. */
    public void type(String text) {
        ((TextInputField) screen().getSelectedItem()).acceptText(text);
    }

    /** Focuses the index-th item and types into it. */
    public void type(int index, String text) {
        select(index);
        type(text);
    }

    /** First start: the terms accepted, the phone number form. */
    public WelcomeForm acceptTerms() throws InterruptedException {
        await(WelcomeScreen.class);
        fire("accept");
        return await(WelcomeForm.class);
    }

    /** On the phone number form: the number of an account with an owner (as given) and the captcha. */
    public LoginForm toLoginForm(String phone) throws InterruptedException {
        type(0, phone);
        fire("next");
        await(RegisterScreen.class);
        type(0, server.getCaptchaAnswer(phone));
        fire("next");
        return awaitNew(LoginForm.class);
    }

    /** Accepts the terms and logs in to an existing account: phone, captcha, password; main menu. */
    public void loginAs(String phone, String password) throws InterruptedException {
        acceptTerms();
        toLoginForm(phone);
        type(0, password);
        fire("login");
        await(MainMenuForm.class);
    }

    public void press(int keyCode) {
        MainCanvas.instance.keyPressed(keyCode);
        MainCanvas.instance.keyReleased(keyCode);
    }

    /** A key held down for the time given. */
    public void hold(int keyCode, long millis) throws InterruptedException {
        MainCanvas.instance.keyPressed(keyCode);
        Thread.sleep(millis);
        MainCanvas.instance.keyReleased(keyCode);
    }

    /** Waits for the native text box, puts text in it (null: as it is) and presses its OK or its cancel. */
    public void textBox(String text, boolean ok) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!(Starter.getCurrentDisplay() instanceof javax.microedition.lcdui.TextBox)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no text box");
            }
            Thread.sleep(50);
        }
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) Starter.getCurrentDisplay();
        if (text != null) {
            box.setString(text);
        }
        java.lang.reflect.Method listener = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
        java.lang.reflect.Method commands = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommands");
        listener.setAccessible(true);
        commands.setAccessible(true);
        Vector v = (Vector) commands.invoke(box);
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            if (c.getCommandType() == (ok ? Command.ITEM : Command.BACK)) {
                ((javax.microedition.lcdui.CommandListener) listener.invoke(box)).commandAction(c, box);
            }
        }
    }

    /** Every text the screen shows (title bar, content, command bar), one per line. */
    public String text() {
        StringBuffer out = new StringBuffer();
        collect(MainScreen.instance, out);
        return out.toString();
    }

    private static void collect(Widget w, StringBuffer out) {
        if (w instanceof TextItem && ((TextItem) w).getText() != null) {
            out.append(((TextItem) w).getText()).append('\n');
        }
        if (w instanceof Container) {
            Container c = (Container) w;
            for (int i = 0; i < c.getChildCount(); i++) {
                collect(c.getChild(i), out);
            }
        }
    }

    protected void after() {
        try {
            Starter.current.destroyApp(true);
        } finally {
            server.stop();
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
