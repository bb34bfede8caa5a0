/*
 * Full-screen canvas that owns the display loop and input. init picks fonts for the screen width,
 * loads the character table, derives the line-break codes, builds the screen manager, and starts a
 * RepaintThread that in turn starts the repeating repaint loop. Each paint lets the manager react
 * to a size change and show its screen, then draws that screen, or a full-screen error message
 * once an image load has failed. Key and pointer events go to the current screen first; unhandled
 * direction and fire keys set bits in the shared static keyState, and key releases clear them
 * again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sky.AppConstants;
import sky.AppMain;
import sky.Starter;

/**
 * Application main canvas.
 */
public final class MainCanvas extends Canvas
{
    private PageHost screenManager;
    private RepaintThread repaintThread = null;
    /**
     * While set, handleKeyCode drops every key; a RepaintThread in mode 3 clears it after 750 ms.
     */
    boolean busy;

    public static Font largeFont = null;
    public static Font smallFont = null;
    public static StringTable charset = null;
    public static int width;
    public static int height;
    public static int[] breakCodes;
    public static int newlineCode;

    public static MainCanvas instance = null;

    private BackgroundPanel currentScreen = null;
    /**
     * Milliseconds the mode-1 repaint loop sleeps between repaints; 40 gives about 25 frames a
     * second.
     */
    long frameDelay = 40L;

    private static boolean initialized = false;
    private boolean paused = false;

    /**
     * Bit set of held keys: 2, 32, 128, 256 and 8 stand for remapped codes -1, -2, -3, -5 and -4.
     */
    public static int keyState = 0;
    private int pointerX = 0, pointerY = 0;
    private int lastPointerX = 0, lastPointerY = 0;

    /**
     * Text of the first image-load failure. Once set, paint shows it instead of the screen, and
     * the next key press ends the application.
     */
    private static String errorMessage = null;

    public MainCanvas()
    {
        setFullScreenMode(true);
    }

    public final void init()
    {
        instance = this;
        Starter.setCurrentDisplay(this);
        setFullScreenMode(true);

        width = getWidth();
        height = getHeight();

        // A 176 by 144 report is stored as 208 tall.
        if (width == 176 && height == 144)
        {
            height = 208;
        }

        AppConstants.init();

        try
        {
            // Font sizes step down with width; for example, a 240-wide screen takes the 17 and 15
            // bitmap fonts. If any font fails to load, init returns here, so no charset or screen
            // manager exists and paint only clears to black.
            if (width > 320)
            {
                largeFont = new SystemFont(1, 16);
                smallFont = new SystemFont(1, 0);
            }
            else if (width > 220)
            {
                largeFont = new BitmapFont("/eu_17_b.font");
                smallFont = new BitmapFont("/eu_15_b.font");
            }
            else if (width > 132)
            {
                largeFont = new BitmapFont("/eu_15_b.font");
                smallFont = new BitmapFont("/eu_12_b.font");
            }
            else
            {
                largeFont = new BitmapFont("/eu_12_b.font");
                smallFont = new BitmapFont("/eu_10_b.font");
            }
        }
        catch (Throwable t)
        {
            return;
        }

        // load charset data
        StringTable.setInstance(charset = new StringTable("/charset_eu.txt.JUTF", true));
        int[] codes = charset.encode(" \\");
        // The low byte of the first code is the code of ' ', where a line may break, and the next
        // byte the code of '\\', which always ends a line.
        breakCodes = new int[]{codes[0] & 0xFF};
        newlineCode = codes[0] >> 8 & 0xFF;

        KeyMapper.probeKeySupport(width, height);

        screenManager = new AppMain();
        screenManager.refresh();
        // The mode-2 thread calls back startRepaintThread, so the repeating loop is started from a
        // separate thread.
        new RepaintThread(this, 2).start();
    }

    public final void startRepaintThread()
    {
        repaintThread = new RepaintThread(this, 1);
        repaintThread.start();
        repaint();
    }

    protected final void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Works through the static instance. Exceptions from the manager are swallowed so the
        // frame is still drawn.
        MainCanvas canvas = instance;
        try
        {
            if (canvas.screenManager != null)
            {
                // A size change updates the static width and height, refreshes form styles and
                // dismisses the manager before show rebuilds the screen.
                if (width != canvas.getWidth() || height != canvas.getHeight())
                {
                    width = canvas.getWidth();
                    height = canvas.getHeight();
                    FormStyles.refresh();
                    if (canvas.screenManager != null)
                    {
                        canvas.screenManager.dismiss();
                    }
                }
                canvas.screenManager.show();
            }
        }
        catch (Throwable t)
        {
        }

        // Resets any translation the manager left, so the screen paints from the canvas origin.
        // The reset is repeated after painting, with the clip set to the full screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());

        if (errorMessage == null)
        {
            if (screenManager != null && screenManager.getScreen() != null)
            {
                screenManager.getScreen().paint(g);
            }
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, width, height);
        }
        else
        {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
            g.setColor(0);
            // The message is split into lines at 90% of the width and drawn centred on the screen.
            StringSplitter.drawLines(g, smallFont.splitLines(charset.encode(errorMessage), (width * 9) / 10,
                    breakCodes, newlineCode), width / 2, height / 2, smallFont, 1, true, 0, false);
        }
    }

    protected final void keyPressed(int keyCode)
    {
        handleKeyCode(KeyMapper.remapKeyCode(keyCode));
    }

    public final void handleKeyCode(int keyCode)
    {
        if (busy)
        {
            return;
        }

        if (errorMessage == null)
        {
            if (screenManager != null && screenManager.getScreen() != null)
            {
                // The screen gets the key first and a repaint follows either way; a handled key
                // skips the key-state bits below.
                boolean handled = screenManager.getScreen().handleKey(keyCode);
                instance.repaint();
                if (handled)
                {
                    return;
                }
            }
        }
        else
        {
            // While an error is showing, any key ends the application.
            Starter.current.destroyApp(true);
        }

        // Unhandled direction and fire keys only mark themselves held; other codes are ignored.
        switch (keyCode)
        {
            case -1:
                keyState |= 2;
                return;

            case -2:
                keyState |= 32;
                return;

            case -3:
                keyState |= 128;
                return;

            case -5:
                keyState |= 256;
                return;

            case -4:
                keyState |= 8;
                return;
        }
    }

    protected final void keyRepeated(int keyCode)
    {
        // Only -1 to -4 and -8 repeat, so fire (-5) does not. The raw code goes back through
        // keyPressed, which remaps it again.
        switch (KeyMapper.remapKeyCode(keyCode))
        {
            case -1:
            case -2:
            case -3:
            case -4:
            case -8:
                keyPressed(keyCode);
                break;
        }
    }

    protected final void keyReleased(int code)
    {
        int key = KeyMapper.remapKeyCode(code);
        // Every release restarts the multi-tap idle timer before the held bit is cleared.
        MultiTapEditor.resetIdleTimer();

        switch (key)
        {
            case -1:
                // Each mask clears just the bit keyPressed set for that key; for example, 0xFFFFFD
                // clears 2.
                keyState &= 0xFFFFFD;
                break;

            case -2:
                keyState &= 0xFFFFDF;
                break;

            case -3:
                keyState &= 0xFFFF7F;
                break;

            case -5:
                keyState &= 0xFFFEFF;
                break;

            case -4:
                keyState &= 0xFFFFF7;
                break;
        }
    }

    public static void clearKeys()
    {
        keyState = 0;
    }

    protected final void pointerPressed(int x, int y)
    {
        // A press sets the start and previous positions to the same point, so the screen first
        // sees a zero-length gesture.
        pointerX = x;
        pointerY = y;
        lastPointerX = x;
        lastPointerY = y;

        if (screenManager != null && screenManager.getScreen() != null)
        {
            screenManager.getScreen().handlePointer(pointerX, pointerY, lastPointerX, lastPointerY, x, y, false);
        }
    }

    protected final void pointerReleased(int x, int y)
    {
        if (screenManager != null && screenManager.getScreen() != null)
        {
            // Passes the released flag as true, with the start point and last drag point
            // unchanged.
            screenManager.getScreen().handlePointer(pointerX, pointerY, lastPointerX, lastPointerY, x, y, true);
        }
    }

    protected final void pointerDragged(int x, int y)
    {
        if (screenManager != null && screenManager.getScreen() != null)
        {
            screenManager.getScreen().handlePointer(pointerX, pointerY, lastPointerX, lastPointerY, x, y, false);
        }
        // Updated after forwarding, so the screen compares the previous point with the new one.
        lastPointerX = x;
        lastPointerY = y;
    }

    public final int getGameAction(int keyCode)
    {
        // Game actions come from KeyMapper instead of the platform mapping.
        return KeyMapper.normalizeKeyCode(keyCode);
    }

    protected final void showNotify()
    {
    }

    protected final void hideNotify()
    {
    }

    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Throwable t)
        {
            // Backslashes put the path, the exception and its message on separate lines of the
            // error screen.
            String msg = new StringBuffer("Can't load image:\\").append(path).append("\\").append(t.toString()).append("\\").append(t.getMessage()).toString();
            // Only the first failure is kept and triggers a repaint; every failure returns null.
            if (errorMessage == null)
            {
                errorMessage = msg;
                MainCanvas.instance.repaint();
                return null;
            }

            return null;
        }
    }
}
