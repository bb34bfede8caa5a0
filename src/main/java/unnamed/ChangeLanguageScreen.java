/*
 * Lets the user pick an interface language from the list supplied by Languages, with the session's
 * stored language preselected. Confirm passes the chosen index, this screen and the previous
 * screen to a ChangeLanguageTask and starts its workers. Back returns to the previous screen
 * without changing anything.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConfig;
import sky.AppConstants;
import sky.Languages;
import sky.Starter;

public final class ChangeLanguageScreen extends BaseScreen {
	/**
	 * Options come from Languages.getLanguages, so a list position is the index that
	 * Languages.indexOf returns for a language.
	 */
	private ChoiceField languageList;
	private BaseScreen previousScreen;
	private Command confirmCommand;
	private Command backCommand;
	private AppConfig session = AppConfig.getInstance();

	public ChangeLanguageScreen(BaseScreen previousScreen) {
		this.previousScreen = previousScreen;
	}

	public final void updateContent() {
	}

	public final void build() {
		setTitle(strings.getString("settings"), false);
		setFocusItem(new Banner(form, 2, strings.getString("changeLangTitle"), MainCanvas.smallFont));
		addSpacer();

		languageList = new ChoiceField(form, strings.getString("chooseLanguage"), MainCanvas.largeFont, AppConstants.FIELD_WIDTH, -1, true, false, 0, 1, AppConstants.FIELD_X, 0, true, false, 20, 0);
        languageList.setOptions(Languages.getLanguages());
		// Preselects the stored language in the freshly filled list.
		languageList.selectIndex(Languages.indexOf(session.getLanguage()));
		addToBoth(languageList, true);
		selectItem(languageList);
		addSpacer();

		confirmCommand = new Command(strings.getString("confirm"), Command.ITEM, 1);
		backCommand = new Command(strings.getString("back"), Command.BACK, 2);
		addCommand(confirmCommand);
		addCommand(backCommand);

		// The reselection only happens when a language is stored; with none, the list keeps
		// whatever the earlier selectIndex call chose.
		byte languageIndex = 0;
		String language = session.getLanguage();
		if (language != null) {
			languageIndex = Languages.indexOf(language);
			languageList.selectIndex(languageIndex);
		}
	}

	public final void handleCommand(Command command) {
		if (command == confirmCommand) {
        // Narrowed to byte, the type that indexOf returns and that the task takes.
        byte selectedIndex = (byte)languageList.getSelectedIndex();
            // On confirm this method shows no other screen itself; the task is given both screens
            // and does the work after startWorkers.
            ChangeLanguageTask task = new ChangeLanguageTask(Starter.getTipCom(), this, previousScreen, selectedIndex);
            task.startWorkers();
		} else if (command == backCommand) {
			previousScreen.show();
		}
	}
}
