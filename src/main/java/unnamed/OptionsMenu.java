/*
 * A pop-up menu that lists one CommandItem per Command between two spacers, paints a gradient
 * background under them, and reports the outcome to a CommandListener2. Keys -7 and -8 cancel, and
 * -5 and -6 choose the selected command. Both notify the listener, then remove the menu from its
 * parent and drop the listener. Up and down keys move the selection through ItemList. A tap
 * selects an item, or chooses it if it is already selected.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sky.AppConstants;

public final class OptionsMenu extends ItemList {

    private CommandListener2 listener = null;
    private Command[] commands;
    private Font font;
    private Image background;
    /**
     * Separate from the ItemList selection used in handleKey; only getSelectedIndex2 reads it, and
     * this class never changes it from -1.
     */
    private int selectedIndex = -1;

    public OptionsMenu(Container parent, CommandListener2 listener, int width, int height, int anchorPoint, int yPos, boolean closeable, boolean lowerPosition, boolean showBackButton, int anchorPoint2, Command[] data) {
        super(parent, 100, anchorPoint, yPos, 0, true, false, true, 0, 40);
        this.font = MainCanvas.smallFont;
        // Clearing the shared image first makes the first CommandItem below rebuild it at this
        // menu's item size.
        CommandItem.clearCache();
        this.commands = data;
        Spacer spacer = new Spacer(1, 3);
        this.addChild(spacer);
        for (int i = 0; i < commands.length; i++) {
            // Items are 6 pixels narrower than the menu.
            CommandItem item = new CommandItem(this, commands[i], this.font, this.getWidth() - 6, false, 0);
            this.addChild(item);
        }
        Spacer spacer2 = new Spacer(1, 3);
        this.addChild(spacer2);
        this.listener = listener;
        // On a new menu the field is still null, so the gradient is built here.
        if (background == null || background.getHeight() != getHeight()) {
            createBackground();
        }
        this.selectIndex(0);
    }

    public final int getSelectedIndex2() {
        return this.selectedIndex;
    }

    public final void close() {
        this.getParent().removeChild(this);
        this.listener = null;
    }

    private void createBackground() {
        // If the richer gradient call throws anything, a simpler two-colour gradient is built
        // instead. paintOverlay falls back to a flat fill if no image exists.
        try {
            background = ImageUtil.createGradient(this.getWidth(), this.getHeight(),
                    AppConstants.menuColorTop, AppConstants.menuColorBottom, -1, AppConstants.highlightRadius, 0xff0000, 1);
        } catch (Throwable e) {
            background = ImageUtil.createGradient(this.getWidth(), this.getHeight(),
                    AppConstants.menuColorTop, AppConstants.menuColorBottom, 1);
        }
    }

    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
            case -8:
                // A cancel passes action 2 and no command; the listener is called before close
                // clears it.
                this.listener.onCommand(2, this, null);
                this.close();
                return true;
            case -5:
            case -6:
                // the first child is a spacer, so item indices are shifted by one
                if (this.getSelectedIndex() > 0) {
                    // The child index maps to the command one below it: a selected child at index
                    // 2 gives commands[1].
                    this.listener.onCommand(1, this, this.commands[this.getSelectedIndex() - 1]);
                    this.close();
                }
                return true;
            case -2:
                this.selectNext(true);
                return true;
            case -1:
                this.selectPrevious(true);
                return true;
            // Every key is consumed, so nothing behind the open menu reacts while it is shown.
            default:
                return true;
        }
    }

    public final void paintOverlay(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        } else {
            g.setColor(0xf8d568);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // The background is drawn first so the items paint over it.
        super.paintOverlay(g);
    }

    public final void rebuild() {
        super.rebuild();
        createBackground();
    }

    public final void forwardEvent(Widget widget, int x1, int y1, int x2, int y2) {
        // Taps on spacers are ignored. A tap on an unselected item only moves the selection, and a
        // second tap acts like key -5.
        if (widget instanceof CommandItem) {
            int index = this.indexOf(widget);
            if (getSelectedIndex() == index) {
                this.handleKey(-5);
            } else {
                this.selectIndex(index);
            }
        }
    }
}
