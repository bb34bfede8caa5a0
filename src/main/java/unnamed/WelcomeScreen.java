/*
 * Shows a welcome message whose accept button leads to a WelcomeForm; choosing it records the
 * acceptance in AppConfig after the inherited handling has run.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import sky.AppConfig;

public final class WelcomeScreen extends MessageForm {

	public WelcomeScreen() {
		super(strings.getString("welcome"), strings.getString("firstTime"),
				new WelcomeForm(), true, strings.getString("accept"));
	}

	public final void commandAction(Command c, Displayable d) {
		super.commandAction(c, d);
		if (c == okCommand) {
			AppConfig.getInstance().acceptWelcome();
		}
	}
}
