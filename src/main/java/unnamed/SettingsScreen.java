/*
 * Shows the settings menu as five boxes, for changing the PIN, the password and the language,
 * viewing account info and logging out, and opens the matching screen when one is chosen. A choice
 * arrives either through the select command, which reads the currently selected item, or through
 * itemSelected; both go through handleItemAction. Each sub-screen receives this screen, so its
 * back command can return here.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConfig;
import sky.AppException;

public final class SettingsScreen extends BaseScreen implements ItemListener {
	private BaseScreen parentScreen;
	private ItemList itemList;
	private RoundedBox changePasswordItem;
	private RoundedBox changePinItem;
	private RoundedBox changeLanguageItem;
	private RoundedBox accountInfoItem;
	private RoundedBox logoutItem;
	private Command selectCommand;
	private Command backCommand;
	private static AppConfig session = AppConfig.getInstance();

	public SettingsScreen(BaseScreen parentScreen) {
		this.parentScreen = parentScreen;
	}

	public final void updateContent() {
	}

	public final void build() {
		setTitle(strings.getString("settings"), false);
		addSpacer();
		addSpacer();
		itemList = new ItemList(form, 50, 0, 90, 0, true, true, true, 5, 17);

		changePinItem = new RoundedBox(itemList, strings.getString("changePIN"));
		changePasswordItem = new RoundedBox(itemList, strings.getString("changePass"));
		changeLanguageItem = new RoundedBox(itemList, strings.getString("changeLang"));
		accountInfoItem = new RoundedBox(itemList, strings.getString("accountInfo"));
		logoutItem = new RoundedBox(itemList, strings.getString("logout"));

		// Each box goes both into the visual ItemList and, through addToList, into the screen's
		// own list, in the order of these calls.
		addItem(changePinItem);
		addItem(changePasswordItem);
		addItem(changeLanguageItem);
		addItem(accountInfoItem);
		addItem(logoutItem);

		addToForm(itemList);
		addSpacer();
		itemList.setListener(list);
		// The screen's list is locked once all five boxes are added.
		list.setLocked(true);
		selectCommand = new Command(strings.getString("select"), Command.ITEM, 1);
		backCommand = new Command(strings.getString("back"), Command.BACK, 2);
		addCommand(selectCommand);
		addCommand(backCommand);
	}

	/**
	 * A box must be added to both containers for it to be drawn and for getSelectedItem to report
	 * it.
	 */
	private void addItem(RoundedBox item) {
		itemList.addChild(item);
		addToList(item);
	}

	public final void handleCommand(Command command) {
		if (command == selectCommand) {
			// The select command resolves the currently selected widget and runs the same action
			// as a direct list selection.
			handleItemAction(getSelectedItem());
		} else if (command == backCommand) {
			parentScreen.show();
		}
	}

	/**
	 * Items are matched by identity against the five fields; any other widget, including null,
	 * does nothing.
	 */
	private void handleItemAction(Widget item) {
		if (item == changePasswordItem) {
			new PasswordChangeForm(this).show();
		} else if (item == changePinItem) {
			new PinChangeForm(this).show();
		} else if (item == changeLanguageItem) {
			new ChangeLanguageScreen(this).show();
		} else if (item == accountInfoItem) {
			new AccountInfoScreen(this).show();
		} else if (item == logoutItem) {
			try {
				// A failed logout is only reported: the welcome form is shown in either case.
				session.logout();
			} catch (AppException ax) {
				errorHandler.report(ax);
			}
			new WelcomeForm().show();
		}
        }

	/**
	 * Called through the ItemListener interface and forwards the chosen box unchanged.
	 */
	public final void itemSelected(RoundedBox item) {
		handleItemAction(item);
	}
}
