/*
 * Draws one selectable contact row for the picker. The constructor stacks two small-font lines of
 * the title above a large right-aligned number. Selection recolours the background, and painting
 * adds a white top edge and a grey bottom edge. The fire key, or a tap on a row that is already
 * selected, sends the picker's select command, and the picker then reads this row's number through
 * getContactLabel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import sky.AppConstants;

/**
 * List item representing a contact
 */
final class ContactItem extends Frame {
    final private ContactPickerScreen parentList;
    private String contactLabel;

    public ContactItem(ContactPickerScreen parentList/*list*/,
                Container parentContainer/*screen*/,
                String title, String contactLabel, int itemWidthPct,
                int style, boolean contentAreaWidthSet,
                boolean growAlignRight) {
        // 98 percent width with height -1 leaves the height to setHeight below, once the child
        // text heights are known.
        super(parentContainer, 98 /*percent*/, -1 /*do not hardcode height */,
                true /*visible*/, false /*highlightBackground*/);

        this.parentList = parentList;

        TextItem nameUp = new TextItem(this, title,
                MainCanvas.smallFont, AppConstants.CONTENT_WIDTH, true,
                0 /*trailMargin*/, Graphics.LEFT, AppConstants.CONTENT_X,
                5, true, true, 20);
        TextItem name = new TextItem(this, title,
                MainCanvas.smallFont, AppConstants.CONTENT_WIDTH,
                true, 0 /*trailMargin*/, Graphics.LEFT, AppConstants.CONTENT_X, 5,
                true, true, 20);
        // The stored label is the number with its prefix stripped. This is the value the picker
        // hands back as the result, not the title.
        this.contactLabel = TextUtil.stripPhonePrefix(contactLabel);
        TextItem number = new TextItem(this, this.contactLabel, MainCanvas.largeFont, AppConstants.CONTENT_WIDTH, true, 0, Graphics.RIGHT, 100 - AppConstants.CONTENT_X, 95, true, true, 40);
        this.addChild(nameUp);
        this.addChild(name);
        this.addChild(number);
        // Only nameUp and number are counted. For example, heights 14 and 22 with a 14-pixel small
        // font give 14 + 22 + 7 = 43.
        setHeight(nameUp.getHeight()
                + number.getHeight()
                + (MainCanvas.smallFont.getHeight() / 2)); // add a little bit space
        setFocusable(true);
        setBgColor(0xf7f7f7);
        setFocusBgColor(0xfed559);
    }

    public final boolean setSelected(boolean selected) {
        if (selected) {
            setBgColor(0x009fdb);
        } else {
            setBgColor(0xf7f7f7);
        }
        // The colour changes before delegating, and the parent's result is returned unchanged.
        return super.setSelected(selected);
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), 1);
        g.setColor(0xc8c8c8);
        g.fillRect(0, getHeight() - 1, getWidth(), 1);
    }

    public final boolean handleKey(int key) {
        // -5 is treated as the fire key; any other key returns false so the caller can handle it.
        if (key == -5) { // fire key
            parentList.commandAction(ContactPickerScreen.getSelectCommand(parentList), null);
            return true;
        }
        return false;
    }

    public final void forwardEvent(Widget widget, int panelX, int panelY, int relX, int relY) {
        // A tap on an unselected row goes to the parent's handling; a tap on the selected row
        // confirms it as the pick.
        if (this.isSelected()) {
            parentList.commandAction(ContactPickerScreen.getSelectCommand(parentList), null);
        } else {
            super.forwardEvent(this, panelX, panelY, relX, relY);
        }
    }

    static String getContactLabel(ContactItem instance) {
        return instance.contactLabel;
    }

}
