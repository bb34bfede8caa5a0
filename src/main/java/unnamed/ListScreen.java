/*
 * Lists the payment items of one supplier. build() sets up an inner ItemList and the Select and
 * Back commands. Each show() and refresh() then calls reloadItems(), which fills rows from
 * ServicesSettings. A null result starts a SettingsSaveTask and returns, an empty array shows a
 * placeholder row, and otherwise one ListItem per item is added. Select opens a ContentScreen for
 * the chosen item.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.ServicesSettings;
import sky.Starter;

public final class ListScreen extends BaseScreen {
	// Variables
	private Command backCommand;
	/**
	 * Package-visible so ListItem can fire it through commandAction.
	 */
	Command selectCommand;

	private BaseScreen parentScreen;
	private ItemList listForm;

	private Service supplier;

	private PaymentDetails[] items;

	ListScreen(Service supplier, BaseScreen parent) {
		this.parentScreen = parent;
		this.supplier = supplier;
		// Clears the shared item store before this screen's first show.
		sky.ServicesSettings.clearItems();
	}

	public final void build() {
		setTitle(ServicesSettings.getCurrentTitle(), false);
		setFocusItemAndSync(new Banner(form, 2, ServicesSettings
				.getCurrentSettingsName(), FormStyles.boldFont), false);

		listForm = new ItemList(form, 0, 0, 100, 0, false, false, true, 0, 20);
		listForm.setListener(list);
		addToForm(listForm);
		list.setLocked(true);
		disableSoftKeys(false);
		form.setListener(list);

		backCommand = new Command(strings.getString("back"), Command.BACK, 1);
		selectCommand = new Command(strings.getString("select"), Command.ITEM, 2);

		addCommand(selectCommand);
		addCommand(backCommand);
	}

	/**
	 * Content comes from reloadItems(), which show() calls after super.show().
	 */
	public final void updateContent() {
	}

	public void refresh() {
		super.refresh();
		reloadItems();
	}

	public void show() {
		super.show();
		reloadItems();
	}

	public final void handleCommand(Command c) {
		if (c == backCommand) {
			parentScreen.show();
		} else if (c == selectCommand) {
			// Every focusable row comes from reloadItems(), so the cast holds; null means no row
			// is selected.
			ListItem it = (ListItem) list.getSelected();
			if (it != null) {
				(new ContentScreen(it.getItem(), this)).show();
			}
		}
	}

	private void reloadItems() {
		// Kept so the same position is reselected after the rows are recreated.
		int sel = list.getSelectedIndex();
		listForm.removeAll();
		list.removeAll();
		items = ServicesSettings.getItems(supplier.supplierSkyCashId);
		if (items == null) {
			// The load runs in worker tasks; this screen returns empty and relies on them to
			// continue.
			new SettingsSaveTask(Starter.getTipCom(), parentScreen, this, supplier.supplierSkyCashId).startWorkers();
			return;
		} else if (items.length == 0) {
			// The placeholder goes into listForm only, not the focus list, so it can never be
			// selected; Select is removed from the commands.
			ListItem item = new ListItem(this, listForm, null, "(" + strings.getString("listEmpty") + ")");
			listForm.addChild(item);
			this.removeCommand(selectCommand);
			this.addCommandAt(null, 0);
			form.rebuild();
			return;
		}
		// Items again after an empty load: select comes back in place of the placeholder.
		if (!getCommands().contains(selectCommand)) {
			this.removeCommand(null);
			this.addCommandAt(selectCommand, 0);
		}
		for (int i = 0; i < items.length; i++) {
			// Each row is added both to the visible container and to the focus list so it can be
			// selected.
			ListItem item = new ListItem(this, listForm, items[i], "");
			listForm.addChild(item);
			list.addChild(item);
		}
		list.selectIndex(sel);
		form.setListener(list);
		listForm.setListener(list);
		form.rebuild();
	}
}
