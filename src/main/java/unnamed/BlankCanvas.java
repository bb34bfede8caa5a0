package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Empty canvas, used only to query the device's key mappings.
 */
final class BlankCanvas extends Canvas {

    /**
     * Paints nothing.
     */
    protected final void paint(final Graphics g) {

    }
}
