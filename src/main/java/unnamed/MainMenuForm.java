package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppMain;
import sky.Starter;

/**
 * Main menu after login: pay, invite, services, history, settings and exit, under the balance.
 * Each entry opens its own screen and passes this one as the screen to go back to.
 */
public final class MainMenuForm extends BaseScreen {
	private ItemList itemList;
	private RoundedBox payItem;
	private RoundedBox inviteItem;
	private RoundedBox servicesItem;
	private RoundedBox historyItem;
	private RoundedBox settingsItem;
	private RoundedBox exitItem;
	private BalanceNotice balanceItem;
	private Command selectCommand;
	private Command exitCommand;
	private ServerSession tipCom = Starter.getTipCom();

	public MainMenuForm() {
		AppMain.setUiManager(this);
	}

	public final void build() {
		setTitle(strings.getString("menuTitle"), false);
		balanceItem = new BalanceNotice(form);
		// The notice starts with its gauge showing; a balance text hides it.
		balanceItem.updateTip(tipCom.getBalanceText());
		setFocusItem(balanceItem);
		addSpacer();
		itemList = new ItemList(form, 50, 0, 90, 0, true, true, true, 5, 17);

		payItem = new RoundedBox(itemList, strings.getString("pay"));
		inviteItem = new RoundedBox(itemList, strings.getString("invite"));
		servicesItem = new RoundedBox(itemList, strings.getString("services"));
		historyItem = new RoundedBox(itemList, strings.getString("historyTitle"));
		settingsItem = new RoundedBox(itemList, strings.getString("settings"));
		exitItem = new RoundedBox(itemList, strings.getString("exit"));

		// The order of the addItem calls is the on-screen order of the entries.
		addItem(payItem);
		addItem(inviteItem);
		addItem(servicesItem);
		addItem(historyItem);
		addItem(settingsItem);
		addItem(exitItem);

		addToForm(itemList);
		addSpacer();
		itemList.setListener(list);
		list.setLocked(true);
		selectCommand = new Command(strings.getString("select"), Command.ITEM, 1);
		exitCommand = new Command(strings.getString("exit"), Command.EXIT, 2);
		addCommand(selectCommand);
		addCommand(exitCommand);
	}

	private void addItem(RoundedBox item) {
		itemList.addChild(item);
		addToList(item);
	}

	/**
	 * The menu that was shown last is the one the payment and ticket screens return to. A built
	 * menu shown again gets the current balance; a change of AppConfig's version (the language)
	 * makes BaseScreen build it anew.
	 */
	public final void show() {
		AppMain.setUiManager(this);
		super.show();
	}

	public final void updateContent() {
		balanceItem.updateTip(tipCom.getBalanceText());
	}

	public final void handleCommand(Command command) {
		if (command == selectCommand) {
			handleItemAction(getSelectedItem());
		} else if (command == exitCommand) {
			Starter.current.destroyApp(false);
		}
	}

	private void handleItemAction(Widget item) {
		if (item == payItem) {
			new PayFormScreen(tipCom, this, balanceItem).show();
		} else if (item == inviteItem) {
			new PayFormScreen(tipCom, this, balanceItem, true).show();
		} else if (item == servicesItem) {
			new ServiceListScreen(this).show();
		} else if (item == historyItem) {
			new TransactionHistoryScreen(tipCom, this).show();
		} else if (item == settingsItem) {
			new SettingsScreen(this).show();
		} else if (item == exitItem) {
			Starter.current.destroyApp(false);
		}
	}
}
