package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import sky.ServicesSettings;

/**
 * Shows one payment item's display items and its actions, and makes blinking items flash.
 */
public final class ContentScreen extends BaseScreen {

	// Variables
	private Command backCommand;
	private BaseScreen parentScreen;
	private PaymentDetails content;
	private ContentPanel currentItem;
	private Command[] actionCommands;
	private String subtitle;
	private String body;
	
	// animation
	private Vector blinkingItems = null;
	private Timer blinkTimer;

	public ContentScreen(PaymentDetails content, BaseScreen parent) {
		this.parentScreen = parent;
		this.content = content;
	}

	public final void build() {
		if (subtitle == null) {
			setTitle(ServicesSettings.getCurrentTitle(), false);
		} else {
			setTitle(subtitle, false);
		}

		addSpacer();
		if (content.displayItems != null && content.displayItems.length > 0) {
			// one line items
			for (int i=0; i < content.displayItems.length; i++) {
				DisplayItem item = content.displayItems[i];
				// fill list of blinking items
				if (item.isBlinking) {
					if (blinkingItems == null) {
						blinkingItems = new Vector();
					} 
					// One timer per build is started on the first blinking item: a 200 ms delay,
					// then visibility toggles every 250 ms.
					if (blinkTimer == null) {
						blinkTimer = new Timer();
						blinkTimer.scheduleAtFixedRate(new TimerTask() {
							public final void run() {
								// run() executes on the timer thread, so it checks the vector for
								// null before use and holds the lock hide() empties it under.
								if (blinkingItems != null) {
									synchronized (blinkingItems) {
										for (int i=0; i < blinkingItems.size(); i++) {
											Widget w = (Widget) blinkingItems.elementAt(i);
											w.setVisible(!w.isVisible());
										}
									}
								}
							}} , 200, 250);
					}
				}
				
				// add new items
				if ("text/plain".equals(item.type)) {
					new TextLabel(form, item.label, true);
					TextLabel lbl = new TextLabel(form, item.value, FormStyles.normalFont, true);
					if (item.isBlinking) {
						blinkingItems.addElement(lbl);
					}
					addSpacer();
				} else if ("image/png".equals(item.type)) {
					new TextLabel(form, item.label, true);
					currentItem = TextUtil.createCenteredImage(form, item.value);
					addToForm(currentItem);
					if (item.isBlinking) {
						blinkingItems.addElement(currentItem);
					}
					addSpacer();
				}
			}
		}
		backCommand = new Command(strings.getString("back"), Command.BACK, 10);
		// A null entry precedes the action commands, as on other screens.
		addCommand(null);

		if (content.actions != null) {
			this.actionCommands = new Command[content.actions.length];
			for (int i = 0; i < actionCommands.length; i++) {
				// Priorities i+1 keep the commands in the order of content.actions.
				actionCommands[i] = new Command(content.actions[i].description,
						Command.ITEM, i + 1);
				addCommand(actionCommands[i]);
			}
		}

		addCommand(backCommand);
	}

	public void show() {
		super.show();
		if (currentItem != null) {
			// The image item is relaid out once the form is on screen.
			form.requestRelayout(currentItem, false);
		}
	}

	public void hide() {
		super.hide();
		
		// stop blinking items
		if (blinkingItems != null) {
			// Hiding cancels the timer and empties the list under the same lock, so nothing keeps
			// toggling after the screen is gone.
			synchronized (blinkingItems) {
				if (blinkTimer != null) {
					blinkTimer.cancel();
					blinkTimer = null;
				}
				blinkingItems.removeAllElements();
			}
		}
	}

	public final void updateContent() {
		// hide() stopped the blinking; the items are built again, visible, with a new timer.
		clearAll();
		build();
	}

	public final void handleCommand(Command c) {
		if (c == backCommand) {
			parentScreen.show();
		}
		// Action commands are checked even after back has been handled.
		if (actionCommands != null) {
			for (int i = 0; i < actionCommands.length; i++) {
				if (c == actionCommands[i]) {
					(new FormScreen(content.actions[i], this,
							subtitle, body)).show();
					break;
				}
			}
		}
	}
}
