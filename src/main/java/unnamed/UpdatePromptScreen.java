package unnamed;

import javax.microedition.lcdui.Command;

import sky.Starter;

public final class UpdatePromptScreen extends MessageForm {

	private Command yesCommand = new Command(strings.getString("Yes"),
			Command.ITEM, 0);
	private Command noCommand = new Command(strings.getString("No"),
			Command.ITEM, 0);

	public UpdatePromptScreen(String title, String message, BaseScreen next) {
		super(title, message, next);
	}

	public final void build() {
		super.build();
		// This replaces the commands that MessageForm.build() added, leaving only Yes and No.
		clearCommands();
		addCommand(yesCommand);
		addCommand(noCommand);
	}

	public final void handleCommand(Command c) {
		if (c == noCommand) {
			nextForm.show();
		} else if (c == yesCommand) {
			try {
				Starter.current.platformRequest(Starter.getAppPropertyWithDefault(
						"TIP-App-Update-URL", "http://m.app.example/"));
			} catch (Throwable t) {
				(new MessageForm(strings.getString("error"), strings
						.getString("updReqProblem"), nextForm)).show();
				return;
			}
			// The app is closed after a successful update request; on failure the error form
			// stays and leads on to the next form.
			Starter.current.destroyApp(true);
		}
	}
}
