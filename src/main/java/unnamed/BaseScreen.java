/*
 * Base class for the app's screens, shown one at a time inside the shared MainScreen. show() hides
 * the previous current screen and makes this one current. It then either builds a new ItemList
 * form with a FocusList via build(), or reuses the existing form via updateContent(). Last, it
 * pushes the content, commands, title and extra item to MainScreen. Subclasses supply build,
 * updateContent and handleCommand. Commands live in a Vector that most changes mirror at once to
 * MainScreen. notifySelected adds or removes the edit command as focus moves.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import sky.AppConfig;
import sky.AppConstants;
import sky.AppException;
import sky.AppMain;
import sky.Logger;
import sky.MainScreen;
import sky.Strings;

/**
 * Base screen
 * 
 */

public abstract class BaseScreen implements CommandListener,
		SelectionListener2 {

	protected static Logger logger = Logger.getInstance();
	protected static ErrorReporter errorHandler = ErrorReporter.getInstance();

	protected static Strings strings = Strings.getInstance();
	/**
	 * The single screen holding control, shared by every subclass; show() hides it before
	 * replacing it with this.
	 */
	private static BaseScreen current = null;
	protected ItemList form = null;
	protected FocusList list = null;
	/**
	 * Command order here is the order handed to MainScreen.setCommands.
	 */
	private Vector commands = new Vector();

	private String title;
	/**
	 * Together with mode and theme, a snapshot taken at the last build; any change forces a full
	 * rebuild on the next show().
	 */
	private int version;
	private int mode;
	private int theme;
	private int savedCursor = -1;
	private boolean keepSoftKeys = true;
	/**
	 * commandAction ignores input while false: from the start of show() until its last line, and
	 * again after hide().
	 */
	private boolean active = false;
	private Widget focusItem = null;
	/**
	 * Only present while the focused item is a TextInputField in auto mode; see notifySelected.
	 */
	private Command editCommand = new Command(strings.getString("edit"),
			Command.ITEM, 6);

	public static BaseScreen getCurrent() {
		return current;
	}

	public void show() {
		active = false;
		Logger.getInstance().log("Giving control to " + this);
		if (current != null) {
			current.hide();
		}
		current = this;

		MainScreen screen = MainScreen.instance;
		// If, for example, the config version went from 3 to 4 since this screen was last shown,
		// the form, list and commands are dropped, so build() below runs again with fresh widgets.
		if (this.version != AppConfig.getInstance().getVersion()
				|| this.mode != FormStyles.mode || this.theme != FormStyles.theme) {
			this.form = null;
			this.list = null;
			this.commands = new Vector();
			this.version = AppConfig.getInstance().getVersion();
			this.mode = FormStyles.mode;
			this.theme = FormStyles.theme;
		}
		if (this.form == null) {
			// The FocusList listens to this screen and the form forwards to the list. build() runs
			// before the list is added, so the list ends up as the form's last child.
			this.form = new ItemList(AppMain.mainScreen.getContentArea(), 0, 0, 100, 0,
					true, false, true, AppConstants.MARGIN, 20);
			this.list = new FocusList();
			this.list.setListener(this);
			this.form.setListener(this.list);
			System.gc();
			build();
			this.form.addChild(this.list);
		} else {
			this.form.setListener(this.list);
			System.gc();
			updateContent();
			// clearAll() empties the form, list included, so after an updateContent() that called
			// it the list must be appended again.
			if (this.form.indexOf(this.list) < 0) {
				this.form.addChild(this.list);
			}
		}

		screen.setContent(this.form);
		// keepSoftKeys is true unless disableSoftKeys was called before this show().
		MainScreen.setContentFocus(keepSoftKeys);
		updateCommands();
		MainScreen.instance.setCommandListener(this);
		MainScreen.instance.setTitle(title);
		MainScreen.instance.getTitleBar().setHint(null);
		MainScreen.instance.setExtraItem(focusItem);
		list.onFocusGained();
		FormStyles.refresh();
		// Set only after everything is pushed, so commands arriving mid-show are dropped.
		active = true;
	}

	public void hide() {
		active = false;
		// Assumes show() ran first; list is null until then.
		list.onFocusLost();
		MainScreen.instance.clearExtraItem();
	}

	public abstract void build();

	public abstract void updateContent();

	public void onEnter() {
	}

	public void commandAction(Command c, Displayable d) {
		if (!active)
			return;
		try {
			// The edit command opens the text box of the selected field and is then still passed
			// to handleCommand.
			if (c == editCommand) {
				if (list.getSelected() instanceof TextInputField) {
					((TextInputField) list.getSelected()).showTextBox();
				}
			}
			handleCommand(c);
		} catch (Throwable t) {
			// Any Throwable from command handling is reported rather than escaping into the
			// platform's listener.
			errorHandler.report(new AppException("errorUnexpected", t, this,
					true, "UIC:1"));
		}
	}

	public abstract void handleCommand(Command c);

	public static void init(MIDlet app) {
	}

	public void refresh() {
		Logger.getInstance().log("Refreshing " + this);
	}

	public final void setTitle(String title, boolean sync) {
		this.title = title;
		if (sync) {
			MainScreen.instance.setTitle(this.title);
		}
	}

	public final void addToForm(Widget item) {
		form.addChild(item);
	}

	public final void addToList(Widget item) {
		list.addChild(item);
	}

	public final void addToBoth(Widget item, boolean focusable) {
		form.addChild(item);
		list.addChild(item);
	}

	public final void addSpacer() {
		form.addChild(new Spacer(0, AppConstants.MARGIN));
	}

	public final void selectItem(Widget item) {
		list.selectComponent(item);
	}

	public final void selectIndex(int index) {
		list.selectIndex(index);
	}

	public final Widget getSelectedItem() {
		return list.getSelected();
	}

	public final void clearAll() {
		form.removeAll();
		list.removeAll();
		commands.removeAllElements();
	}

	public final void addListener(SelectionListener2 listener) {
		list.setListener(listener);
	}

	public final void addCommand(Command command) {
		commands.addElement(command);
		updateCommands();
	}

	public final void addCommandAt(Command c, int pos) {
		if (!commands.contains(c)) {
			// Duplicates are ignored and the position is clamped: pos 1 on an empty vector inserts
			// at index 0.
			commands.insertElementAt(c, Math.min(pos, commands.size()));
			updateCommands();
		}
	}

	public final void removeCommand(Command command) {
		commands.removeElement(command);
		updateCommands();
	}

	public final void clearCommands() {
		// Unlike the other command methods this does not push to MainScreen; the next add, remove
		// or show() does.
		commands.removeAllElements();
	}

	public final Vector getCommands() {
		// The live vector, not a copy; callers that change it bypass updateCommands.
		return commands;
	}

	private void updateCommands() {
		MainScreen.instance.setCommands(commands);
	}

	public final void setFocusItem(Widget item) {
		focusItem = item;
	}

	public final void setFocusItemAndSync(Widget item, boolean update) {
		focusItem = item;
		if (update) {
			MainScreen.instance.setExtraItem(focusItem);
		}
	}

	public final void clearFocusItem(boolean update) {
		focusItem = null;
		MainScreen.instance.clearExtraItem();
	}

	public final void saveCursor() {
		// Stores the index and clears the highlight on the selected widget without moving the
		// selection.
		savedCursor = list.getSelectedIndex();
		if (list.getSelected() != null) {
			list.getSelected().setSelected(false);
		}
	}

	public final void restoreCursor() {
		// Does nothing when nothing is selected; with no saved index (-1) it falls back to index
		// 0.
		if (list.getSelected() != null) {
			if (savedCursor >= 0) {
				list.selectIndex(savedCursor);
			} else {
				list.selectIndex(0);
			}
		}
	}

	public final void disableSoftKeys(boolean disable) {
		keepSoftKeys = false;
	}

	// Implementing selectionListener2
	public void notifySelected() {
		// Runs on each selection change from the FocusList.
		if (list.getSelected() instanceof TextInputField
				&& ((TextInputField) list.getSelected()).isAutoMode()) {
			addCommandAt(editCommand, 1);
		} else {
			removeCommand(editCommand);
		}
	}
}
