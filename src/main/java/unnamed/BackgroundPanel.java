/*
 * Paints a light grey fill over the whole canvas. Keys -5 and -6 reset it by dropping both tables
 * and clearing the dirty flag, and any forwarded event triggers the same reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BackgroundPanel extends Frame {

    private boolean dirty;
    private int[][] indexMap;
    private int[][] cache;

    public final void paintContent(Graphics g) {
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        g.setColor(0xeeeeee);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        g.setColor(0x3300);
        g.drawRect(0, 0, 0, 0);

    }

    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case -6:
                this.cache = null;
                this.indexMap = null;
                this.dirty = false;
                break;
        }

        // Every key code returns true, so a parent Container stops offering the key to its other
        // children once it reaches this panel.
        return true;
    }

    public final void forwardEvent(Widget widget, int x1, int y1, int x2, int y2) {
        this.handleKey(-5);
    }
}
