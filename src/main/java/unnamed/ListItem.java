/*
 * Focusable row of ListScreen showing one PaymentDetails label, or a centred message when the item
 * is null. Its height is fixed from its text. The select key, or an event on the row while it is
 * already selected, fires the owner's select command through owner.commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import sky.AppConstants;

final class ListItem extends Frame {
	private PaymentDetails item;
	private final ListScreen owner;

	public ListItem(ListScreen owner, Container parent,
			PaymentDetails item, String message) {
		super(parent, 100, 35, true, false);
		this.owner = owner;
		this.item = item;
		
		if (item != null) {
			String description = item.label;
			ItemList lines = new ItemList(this, 0, 50, 100, 0, false, true,
					true, AppConstants.MARGIN, 6);
			lines.addChild(new TextItem(this, description, FormStyles.boldFont,
					AppConstants.ITEM_TEXT_WIDTH, true, 0, 4, AppConstants.INDENT,
					AppConstants.MARGIN, true, false,
					Graphics.TOP | Graphics.LEFT, 0x00333333));
			this.addChild(lines);
			// Height is five margins plus the wrapped label lines.
			this.setHeight(5 * AppConstants.MARGIN + lines.getHeight());
		} else {
			TextItem textItem = new TextItem(this, message, FormStyles.normalFont,
					AppConstants.ITEM_TEXT_WIDTH, true, 0, 1, 50, 50, true, true,
					Graphics.HCENTER | Graphics.VCENTER, 0x00333333);
			addChild(textItem);
			// One bold-font line height is added below the message; the *100/100 leaves that value
			// unchanged.
			setHeight(textItem.getHeight() + FormStyles.boldFont.getHeight() * 100 / 100);
		}
		
		// Keeps the height computed above instead of letting the frame resize to its children.
		setAutoHeight(false);
		this.setFocusable(true);
		this.setBgColor(0x00F7F7F7);
		this.setFocusBgColor(0x00FED559);
	}

	public final void paintContent(Graphics g) {
		super.paintContent(g);
		// A one-pixel white line on top and a grey one at the bottom separate adjacent rows.
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, getWidth(), 1);
		g.setColor(0x00C8C8C8);
		g.fillRect(0, getHeight() - 1, getWidth(), 1);
	}

	public final boolean handleKey(int keyCode) {
		// -5 is the select key code
		if (keyCode == -5) {
			owner.commandAction(owner.selectCommand, null);
			return true;
		}
		return false;
	}

	public final void forwardEvent(Widget widget, int event, int parameter,
			int x, int y) {
		// A second event on the selected row acts as select; other events are passed on with this
		// row, not the child, as source.
		if (isSelected()) {
			owner.commandAction(owner.selectCommand, null);
			return;
		}
		super.forwardEvent(this, event, parameter, x, y);
	}

	public final PaymentDetails getItem() {
		return item;
	}
}
