/*
 * Wait screen with a title, a message banner and an animated gauge, plus a Cancel command that
 * calls the running task's finish(). setMessage must be called before show(), because build()
 * throws when the title or message is missing.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class WaitingScreen extends BaseScreen {

	// Variables
	private Command cancelCommand;
	private BaseScreen parent;
	private ScreenTask cancelListener;

	// Initialisation
	private String waitingMessage;
	private String waitingTitle;
	private boolean showProgress;
	/**
	 * Read by setMessage and build, so disableCancel must come before them to take effect.
	 */
	private boolean showCancel = true;

	public WaitingScreen(BaseScreen parent) {
		this.parent = parent;
	}

	public final void setMessage(String title, String message, boolean isGif,
			ScreenTask cancelHandler) {
		this.waitingMessage = message;
		this.waitingTitle = title;
		// Every call enables the progress gauge.
		this.showProgress = true;
		this.cancelListener = cancelHandler;
		if (showCancel) {
			addCommand(null);
			addCommand(cancelCommand);
		} else {
			clearCommands();
		}
	}

	public final void build() {
		if (waitingTitle == null || waitingMessage == null) {
			throw new IllegalStateException(
					"Waiting screen was not initialised.");
		}
		setTitle(waitingTitle, false);

		addToForm(new Banner(form, 1, waitingMessage,
				FormStyles.normalFont));

		if (showProgress) {
			addSpacer();
			addToForm(new AnimatedGauge(form));
		}
		addSpacer();
		// Recreated on every build, so handleCommand compares against the command currently on
		// screen.
		cancelCommand = new Command(strings.getString("cancel"), Command.BACK, 1);
		if (showCancel) {
			addCommand(null);
			addCommand(cancelCommand);
		}
	}

	public final void updateContent() {
	}

	public final void handleCommand(Command c) {
		// Cancel only tells the task to finish; this screen itself does not navigate anywhere.
		if (c == cancelCommand) {
			if (cancelListener != null) {
				cancelListener.finish();
			}
		}
	}

	public final BaseScreen getParent() {
		return parent;
	}

	public final void disableCancel(boolean disable) {
		showCancel = !disable;
	}
}
