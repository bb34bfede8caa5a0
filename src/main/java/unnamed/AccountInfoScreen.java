/*
 * Shows a read-only settings page with the stored phone number, the account's name and email, and
 * the program name with its app version. Each entry is a caption label over a value label,
 * separated by spacers. build lays the page out from the session and the server session's account,
 * and every command returns to the screen that opened this one.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConfig;
import sky.Starter;

public final class AccountInfoScreen extends BaseScreen {

	private BaseScreen previousScreen;
	private String phoneNumber = "";
	private Command backCommand;
	private static AppConfig session = AppConfig.getInstance();

	public AccountInfoScreen(BaseScreen previousScreen) {
		this.previousScreen = previousScreen;
	}

	public final void updateContent() {
	}

	public final void build() {
		phoneNumber = session.getPhoneNumber();
		// A missing phone number becomes the empty string, so the value label always gets text.
		if (phoneNumber == null)
			phoneNumber = "";
		backCommand = new Command(strings.getString("back"), Command.BACK, 1);
		setTitle(strings.getString("settings"), false);
		setFocusItem(new Banner(form, 2, strings.getString("accountInfo"), MainCanvas.smallFont));
		addSpacer();

		new TextLabel(form, strings.getString("phoneNumber"), true);
		new TextLabel(form, phoneNumber, MainCanvas.largeFont, true);
		addSpacer();

		new TextLabel(form, strings.getString("firstAndLastName"), true);
		// Name and email come from the account held by the server session, which must already be
		// loaded before build runs.
		new TextLabel(form, Starter.getTipCom().getAccount().getName(), MainCanvas.largeFont, true);
		addSpacer();

		new TextLabel(form, strings.getString("emailAddr"), true);
		new TextLabel(form, Starter.getTipCom().getAccount().getEmail(), MainCanvas.largeFont, true);
		addSpacer();

		new TextLabel(form, strings.getString("appVersion"), true);
		// The value joins the program name, a literal backslash, "Java: " and the app version
		// string.
		new TextLabel(form, Starter.getProgramName() + "\\Java: " + TextUtil.getAppVersion(), true);
		addSpacer();

		addCommand(null);
		addCommand(backCommand);
	}

	public final void handleCommand(Command command) {
		// Every command leads back to the caller's screen; nothing is saved or reloaded.
		previousScreen.show();
	}

}
