package unnamed;

import sky.AppException;
import sky.Languages;
import sky.Logger;
import sky.ServicesSettings;

/**
 * This task is responsible for changing the language.
 */
public final class ChangeLanguageTask extends ScreenTask {
	/*
	 * Index of language to switch to.
	 */
	private byte languageIndex;
	/*
	 * Nested screen to return after execution task completes.
	 */
	private BaseScreen nextScreen;

	/**
	 * Constructs an object of change language task.
	 * @param controller
	 * @param parentScreen
	 * @param nextScreen
	 * @param languageIndex
	 */
	public ChangeLanguageTask(ServerSession controller,
			BaseScreen parentScreen, BaseScreen nextScreen, byte languageIndex)
	{		
		super(controller, parentScreen, true);
		this.nextScreen = nextScreen;
		this.languageIndex = languageIndex;
	}

    protected final void showWaitingScreen() {
        Logger.getInstance().log("initWaitingScreen ");
        super.display.setMessage(super.resources.getString("changeLangTitle"), super.resources.getString("pleaseWait"), true, this);
    }

    /**
     * Switches the language, invokes processLogin() method of server controller
     * and saves the selected language index.
     * @throws sky.AppException 
     */
    protected final void execute() throws AppException {
        Logger.getInstance().log(new StringBuffer("Language index:").append(this.languageIndex).toString());
        String newLang = Languages.getLanguage(this.languageIndex);
        // The language is switched before processLogin, so that call already runs with the new
        // language set.
        super.resources.setLanguage(newLang);
        Logger.getInstance().log(newLang);
        super.controller.processLogin(false);
		if(super.cancelled)
			return;
		// The index is stored only when login was not cancelled.
		super.session.setLanguageIndex(this.languageIndex);
		try {
			super.session.save();
		} catch (AppException e) {
			// A failed save is reported, but the language switch still goes on.
			super.errorHandler.report(e);
		}
		if(super.cancelled)
			return;

        // clear the cached service settings
        ServicesSettings.clearAll();
        
        // The cache is cleared only on the uncancelled path, before the next screen shows.
        this.nextScreen.show();
	} 
}
