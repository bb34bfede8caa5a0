/*
 * A focusable, centred text row built from a Command's label, which OptionsMenu creates once per
 * menu entry. All instances share one static highlight image, drawn behind the text only while the
 * item is selected. Calling clearCache makes the next item constructed rebuild that image.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sky.AppConstants;
import sky.Starter;

final class CommandItem extends TextItem {

    private static Image background;

    public CommandItem(Container parent, Command command, Font font, int width, boolean flag, int value) {
        super(parent, command.getLabel(), font, width, false, 0, 1);
        this.setX(50);
        this.setAutoX(true);
        this.setAlignment(Graphics.TOP | Graphics.HCENTER);
        this.setHeightFromLines(false);
        // Row height is 160% of the font height on key-only devices, and 240% when pointer events
        // exist or the X-TouchScreen property is "true"; a 20 px font gives 32 or 48 px.
        if (!MainCanvas.instance.hasPointerEvents() && !Starter.getAppPropertyWithDefault("X-TouchScreen", "").equals("true")) {
            this.setHeight(font.getHeight() * 160 / 100);
        } else {
            this.setHeight(font.getHeight() * 240 / 100);
        }
        this.clearFocusedBg(-1);
        this.setFocusable(true);
        // Only the first item constructed after a cache clear builds the gradient, so the image
        // takes that item's width and height.
        if (background == null) {
            this.createBackground();
        }
    }

    public static void clearCache() {
        background = null;
    }

    public final boolean setSelected(boolean selected) {
        if (selected) {
            this.setTextColor(AppConstants.selectedTextColor);
        } else {
            // Unselected text is drawn in black (0).
            this.setTextColor(0);
        }
        return super.setSelected(selected);
    }

    private void createBackground() {
        background = ImageUtil.createGradient(this.getWidth(), this.getHeight(),
                0, 0, 0, AppConstants.highlightRadius, 0xff0000, 0);
    }

    public final void paintContent(Graphics g) {
        if (this.isSelected() && background != null) {
            g.drawImage(background, 0, 0, 0);
        }
        super.paintContent(g);
    }

    /**
     * Rebuilds the shared image at this item's new size, which also replaces it for every other
     * item.
     */
    public final void onResize() {
        super.onResize();
        createBackground();
    }
}
