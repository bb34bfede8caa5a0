/*
 * Shows a captcha image sent by the server, with a text field for the answer, in one of two flows.
 * Built with a LoginTask2, it retries a login; built with a next screen, it requests account
 * activation. On show, the image is decoded from the server session's service URL, which is then
 * cleared. On a command, the answer is stored in the server session as the captcha answer before a
 * task is started.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import sky.AppConstants;
import sky.Starter;

public final class RegisterScreen extends BaseScreen {
	/**
	 * Set only by the login constructor; when non-null, handleCommand takes the login flow.
	 */
	private LoginTask2 loginTask;
	private Image captchaImage;
	private TextInputField inputField;
	private Command nextCommand;
	private BaseScreen previousScreen;
	/**
	 * Set only by the activation constructor; the activation flow runs only when this is an
	 * ActivationCodeForm.
	 */
	private BaseScreen nextScreen;
	private Command backCommand;
	private Command sendCaptchaAgainCommand;
	private ContentPanel captchaField;
	private ServerSession tipCom;

	public RegisterScreen(LoginTask2 loginTask, BaseScreen previousScreen) {
		tipCom = Starter.getTipCom();
		this.loginTask = loginTask;
		this.nextScreen = null;
		this.previousScreen = previousScreen;
	}

	public RegisterScreen(BaseScreen previousScreen, BaseScreen nextScreen) {
		tipCom = Starter.getTipCom();
		this.previousScreen = previousScreen;
		this.nextScreen = nextScreen;
		this.loginTask = null;
	}

	public final void show() {
		// The service URL carries the captcha: ErrorDetails parses it and its parameter is decoded
		// from Base64 into the image. With no URL, captchaImage keeps its last value, which is
		// null the first time.
		if (tipCom.getServiceUrl() != null) {
			ErrorDetails ed = new ErrorDetails(tipCom.getServiceUrl());
			this.captchaImage = TextUtil.decodeBase64Image(ed.getParameter());
		}
		// Clearing the URL means a later show decodes a new image only if a new URL has been set
		// in the meantime.
		tipCom.setServiceUrl(null);
		super.show();
	}

	public final void updateContent() {
	}

	public final void build() {
		setTitle(strings.getString("registerFormTitle"), false);
		addToForm(new Banner(form, 1, strings.getString("captchaPrompt"), MainCanvas.smallFont));
		// Wraps whatever captchaImage holds at build time in a drawable panel.
		captchaField = new ContentPanel(form, new Drawable(this.captchaImage), 50, 0, true, false, 17);
		inputField = new TextInputField(form, null, "", 30, 7, MainCanvas.largeFont,
                        AppConstants.FIELD_WIDTH, -1, true, false, 0, 4, AppConstants.FIELD_X, 0,
			false, false, 20, 0);
		addToForm(captchaField);
		this.addSpacer();
		this.addToBoth(inputField, true);
		this.addSpacer();
		nextCommand = new Command(strings.getString("next"), Command.ITEM, 1);
		sendCaptchaAgainCommand = new Command(strings.getString("sendCaptchaAgain"), Command.ITEM, 2);
		backCommand = new Command(strings.getString("back"), Command.BACK, 3);
		this.addCommand(nextCommand);
		this.addCommand(sendCaptchaAgainCommand);
		this.addCommand(backCommand);
		this.selectItem(this.inputField);
	}

	public final void handleCommand(Command command) {
		// The URL is cleared on every command, before either flow runs.
		tipCom.setServiceUrl(null);
		if (loginTask != null) {
			// In the login flow, next and resend both send the typed text and restart the login
			// task with retry enabled. Back returns to the previous screen, and any other command
			// falls through to the activation checks.
			if (command == nextCommand || command == sendCaptchaAgainCommand) {
				tipCom.setCaptchaAnswer(this.inputField.getText());
				loginTask.enableRetry(true);
				loginTask.startWorkers();
				return;
			} else if (command == backCommand) {
				previousScreen.show();
				return;
			}
		}
		AccountActivationTask task;
		if (nextScreen instanceof ActivationCodeForm) {
			if (command == nextCommand || command == sendCaptchaAgainCommand) {
				// Next sends the typed answer while resend sends the empty string; both start a
				// fresh AccountActivationTask with the same two screens.
				if (command == nextCommand) {
					tipCom.setCaptchaAnswer(this.inputField.getText());
				} else if (command == sendCaptchaAgainCommand) {
					tipCom.setCaptchaAnswer("");
				}
				task = new AccountActivationTask(Starter.getTipCom(), previousScreen, nextScreen);
				task.startWorkers();
				return;
			} else if (command == backCommand) {
				previousScreen.show();
				return;
			} else if (command == sendCaptchaAgainCommand) {
				tipCom.setCaptchaAnswer("");
				task = new AccountActivationTask(tipCom, previousScreen, nextScreen);
				task.startWorkers();
			}
		}
	}
}
