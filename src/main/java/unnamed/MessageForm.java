package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppException;
import sky.Starter;

/**
 * Shows a title and a message (a "\\" in the message breaks the line). OK shows the next screen,
 * or ends the application when auto exit is set. With the exit option an Exit command is offered
 * too.
 */
public class MessageForm extends BaseScreen {

	protected Command okCommand;
	protected BaseScreen nextForm;
	private Command exitCommand;
	private String title;
	private String message;
	private String okLabel;
	private boolean exitOption;
	private boolean autoExit = false;

	public MessageForm(String title, String message, BaseScreen next) {
		this(title, message, next, false, null);
	}

	/**
	 * The form of the error reporter; the exception has already been logged there.
	 */
	public MessageForm(String title, String message, BaseScreen next, AppException exception) {
		this(title, message, next, false, null);
	}

	public MessageForm(String title, String message, BaseScreen next, boolean exitOption) {
		this(title, message, next, exitOption, null);
	}

	/**
	 * A null okLabel gives the usual "ok" text. Without a next screen, OK goes back to the screen
	 * that was showing when the message was made (the one behind a waiting screen).
	 */
	public MessageForm(String title, String message, BaseScreen next, boolean exitOption, String okLabel) {
		this.title = title;
		this.message = message;
		this.exitOption = exitOption;
		this.okLabel = okLabel;
		if (next == null) {
			next = BaseScreen.getCurrent();
			if (next instanceof WaitingScreen) {
				next = ((WaitingScreen) next).getParent();
			}
		}
		this.nextForm = next;
	}

	public void build() {
		setTitle(title, false);
		addSpacer();
		new TextLabel(form, message, MainCanvas.largeFont, true);
		addSpacer();
		okCommand = new Command(okLabel != null ? okLabel : strings.getString("ok"), Command.ITEM, 1);
		addCommand(okCommand);
		if (exitOption) {
			exitCommand = new Command(strings.getString("exit"), Command.EXIT, 2);
			addCommand(exitCommand);
		}
	}

	public void updateContent() {
	}

	public void handleCommand(Command c) {
		if (c == okCommand) {
			if (autoExit || nextForm == null) {
				Starter.current.destroyApp(true);
			} else {
				nextForm.show();
			}
		} else if (c == exitCommand) {
			Starter.current.destroyApp(false);
		}
	}

	/**
	 * With auto exit set, OK ends the application instead of showing the next screen.
	 */
	public final void setAutoExit(boolean autoExit) {
		this.autoExit = autoExit;
	}
}
