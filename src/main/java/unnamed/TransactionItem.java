/*
 * Builds one focusable history row from a TransactionViewModel and passes taps back to the owning
 * TransactionHistoryScreen. The constructor lays out three TextItems and fixes the row's height.
 * paintContent adds separator lines, and forwardEvent turns a tap on the selected row into the
 * screen's select command.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import sky.AppConstants;

/**
 * One row of the history: the date, then a title with an optional status, then an amount line
 * coloured by its sign.
 */
final class TransactionItem extends Frame {

    private TransactionViewModel item;
    private final TransactionHistoryScreen owner;

    public TransactionItem(TransactionHistoryScreen owner, Container parent, TransactionViewModel item) {
        super(parent, 100, 35, true, false);
        this.owner = owner;
        this.item = item;
        TextItem date = new TextItem(this, item.date, FormStyles.boldFont, AppConstants.TEXT_WIDTH, true, 0, Graphics.LEFT, AppConstants.MARGIN, 2 * AppConstants.MARGIN, true, true, 20, 0xa0a0a0);
        // The detail line goes just below the date: at the date's y plus its height plus one line
        // spacing.
        TextItem detail = new TextItem(this, item.title + ((item.statusText.length() > 0) ? (" - " + item.statusText) : ""), FormStyles.normalFont, AppConstants.TEXT_WIDTH, true, 0, Graphics.LEFT, AppConstants.MARGIN, date.getDrawY() + date.getHeight() + AppConstants.LINE_SPACING, true, false, 20);
        // Negative values are drawn in red, others in green.
        TextItem amount = new TextItem(this, item.amount, FormStyles.normalFont, AppConstants.TEXT_WIDTH, true, 0, Graphics.RIGHT, 100 - AppConstants.MARGIN, 100 - 2 * AppConstants.MARGIN, true, true, 40, (item.amount != null && item.amount.startsWith("-") ? 0xcc0000 : 0x009900));
        addChild(date);
        addChild(detail);
        addChild(amount);
        // The height is the three text heights, one line spacing and one bold-font line of extra
        // room; the "* 100 / 100" leaves that line height unchanged.
        int totalHeight = date.getHeight() + AppConstants.LINE_SPACING + detail.getHeight() + amount.getHeight();
        totalHeight = totalHeight + FormStyles.boldFont.getHeight() * 100 / 100;
        setHeight(totalHeight);
        setAutoHeight(false);
        setFocusable(true);
        setBgColor(0xf7f7f7);
        setFocusBgColor(0xfed559);
    }

    public void paintContent(Graphics g) {
        super.paintContent(g);
        // A white line at the top and a grey one at the bottom separate neighbouring rows.
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.getWidth(), 1);
        g.setColor(0xc8c8c8);
        g.fillRect(0, this.getHeight() - 1, this.getWidth(), 1);
    }

    public void forwardEvent(Widget source, int x, int y, int clickX, int clickY) {
        // Only a tap on the row that is already selected fires the owner's select command; any
        // other event goes to Frame with this row as the source.
        if (this.isSelected()) {
            owner.commandAction(TransactionHistoryScreen.getSelectCommand(owner), null);
        } else {
            super.forwardEvent(this, x, y, clickX, clickY);
        }
    }

    public TransactionViewModel getItem() {
        return item;
    }
}
