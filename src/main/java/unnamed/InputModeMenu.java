/*
 * Draws a header strip made of a background image rendered once per size, a title field, a
 * right-side hint field, and a hidden panel that pairs a mode icon with a mode label. setMode
 * shows the panel with one of four labels or hides it, while setText and setHint fill the two text
 * fields. The title width depends on the selection panel's width, so the panel must be built
 * before layoutTitleField runs. onResize redraws the background and recomputes that width before
 * the frame lays out its children.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sky.AppConstants;

/**
 * A header bar showing a title, the current input mode and a hint.
 */
public final class InputModeMenu extends Frame {
    private Image background;
    private Font font;
    private TextItem abcItem;
    private TextItem titleField;
    private ContentPanel iconPanel;
    /**
     * Label last chosen by setMode; null while the selection panel is hidden.
     */
    private String currentMode;
    private TextItem hintField;
    private Frame selectionPanel;

    /**
     * Creates the menu.
     */
    public InputModeMenu(Container parent, int contentHeight, boolean fullScreen, int extraHeight) {
        super(parent, 0, 0, 100, contentHeight, false, false, true, false, Graphics.TOP | Graphics.LEFT);

        font = MainCanvas.smallFont;
        setAlignment(Graphics.TOP | Graphics.LEFT);

        if (background == null) {
            createBackground();
        }

        abcItem = new TextItem(this, "ABC", MainCanvas.smallFont,
                (MainCanvas.smallFont.stringWidth("ABC") * 110) / 100, false, 0, 1, 100, 50, true, true, 10,16777215);

        iconPanel = new ContentPanel(this, new Drawable(AppConstants.modeIcon), 0, 50, false, true, 6);

        // The panel is sized to hold the label plus the icon with 10% slack. It stays hidden until
        // setMode gets a known mode.
        selectionPanel = new Frame(this, 99, AppConstants.headerY,
                abcItem.getWidth() + (iconPanel.getWidth() * 110) / 100, abcItem.getHeight(),
                true, true, false, false, 10);
        selectionPanel.setVisible(false);
        selectionPanel.addChild(iconPanel);
        selectionPanel.addChild(abcItem);
        addChild(selectionPanel);

        titleField = new TextItem(this, "", font, AppConstants.titleWidth, true, 0, AppConstants.titleStyle, AppConstants.titleX, AppConstants.headerY, true, true, AppConstants.headerAnchor, 16777215);
        titleField.disableWrap(false);
        addChild(titleField);

        hintField = new TextItem(this, "", font, 90, true, 0, AppConstants.hintStyle, 100 - AppConstants.hintRightMargin,
               AppConstants.hintY, true, true, AppConstants.headerAnchor,153);
        hintField.disableWrap(false);
        addChild(hintField);
        titleField.setMultiline(false);
        // Runs last because it reads the width of the selection panel built above.
        layoutTitleField();
    }

    /** @inheritDoc */
    public final void paintContent(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }
    }

    /**
     * Sets the title field text
     */
    public final void setText(String text) {
        titleField.setText(text);
    }

    /** @inheritDoc */
    public final void onResize() {
        createBackground();
        layoutTitleField();
        super.onResize();
    }

    private void layoutTitleField() {
        // The title gets 90% of the frame width less the selection panel. For a 240-pixel frame
        // and a 60-pixel panel that is 216 - 60 = 156 pixels.
        int fieldWidth = (getWidth() * 90) / 100 - selectionPanel.getWidth();
        titleField.setWidth(fieldWidth);
    }

    private void createBackground() {
        int w = getWidth();
        int h = getHeight();
        background = Image.createImage(w, h);
        Graphics g = background.getGraphics();

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);

        // The top gradient is half the height and starts at 35% of it. The bottom one is drawn
        // after it, anchored at the bottom and one pixel taller, so it covers the lower half even
        // for odd heights. For h = 40 the top spans 14..34 and the bottom spans 19..40, painting
        // over the top's lower part.
        Image topGradient = ImageUtil.createGradient(w, h / 2, 0xFBFBFB, 0xCCCCCC, -1, AppConstants.cornerRadius, 0, 1);
        Image bottomGradient = ImageUtil.createGradient(w, h / 2 + 1, 0x63C0E2, 0x04A0DB, -1, AppConstants.cornerRadius, 0, 1);

        g.drawImage(topGradient, 0, (h * 35) / 100, 0);
        g.drawImage(bottomGradient, 0, h, Graphics.BOTTOM | Graphics.LEFT);

        Image icon = MainCanvas.loadImage(AppConstants.logoPath);
        // The logo sits 1% in from the left, vertically centred on the line at a quarter of the
        // height.
        g.drawImage(icon, w / 100, (h * 25) / 100, Graphics.VCENTER | Graphics.LEFT);

        g.setColor(AppConstants.headerLineColor);
        // One-pixel line drawn one row above the bottom edge.
        g.fillRect(0, h - 2, w, 1);
    }

    /**
     * Selects the displayed mode.
     *
     * @param mode incoming mode
     */
    public final void setMode(int mode) {
        switch (mode) {
            case 1:
                currentMode = "abc";
                break;
            case 2:
                currentMode = "ABC";
                break;
            case 3:
                currentMode = "Abc";
                break;
            case 4:
                currentMode = "123";
                break;
            default:
                currentMode = null;
        }

        // The label changes only when the panel is shown; an unknown mode hides the panel and
        // leaves the old label in place.
        if (currentMode != null) {
            abcItem.setText(currentMode);
            selectionPanel.setVisible(true);
        } else {
            selectionPanel.setVisible(false);
        }
    }

    /**
     * Sets the hint text
     *
     * @param hint incoming hint text
     */
    public final void setHint(String hint) {
        if (hint != null) {
            hintField.setText(hint);
        } else {
            hintField.setText("");
        }
    }
}
