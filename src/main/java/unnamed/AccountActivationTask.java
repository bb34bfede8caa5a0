/*
 * Runs account activation in the background: execute asks the server session for a CAPTCHA check
 * and opens a screen chosen by the outcome. Two error keys lead to the login form or to a
 * bad-phone-number message, and any other error goes on to the task runner. A non-null
 * ErrorDetails means a CAPTCHA is needed, so its parameter becomes the service URL and the
 * registration screen opens. Otherwise the session's flag and timestamp are stored and nextScreen
 * shows.
 */
package unnamed;

import sky.AppException;
import sky.Logger;
import sky.Starter;

/**
 * This task implements the account activation process.
 */
public final class AccountActivationTask extends ScreenTask {
	/*
	 * Nested screen to return after execution task.
	 */
	private BaseScreen nextScreen;
    /*
     * Parent screen to open login form or registration form.
     */
    private BaseScreen parentScreen;

    /**
     * Constructs account activation task.
     * @param controller
     * @param parentScreen
     * @param nextScreen
     */
	public AccountActivationTask(ServerSession controller,
                                 BaseScreen parentScreen,
                                 BaseScreen nextScreen)
	{		
		// Passing true makes the runner show the message from showWaitingScreen before execute
		// starts.
		super(controller, parentScreen, true);
        this.parentScreen = parentScreen;
		this.nextScreen = nextScreen;
	}

    protected final void showWaitingScreen() {
        Logger.getInstance().log("initWaitingScreen ");
        super.display.setMessage(Starter.getProgramName(), super.resources.getString("pleaseWait"), true, this);
    }

    /**
     * Requests CAPTCHA and shows the activation screen.
     */
	protected final void execute() throws AppException {
        ErrorDetails errData = null;
		try {
            errData = super.controller.requestCaptcha();
        } catch (AppException e) {
            // After cancellation no screen and no error is shown for the failure.
            if(isCancelled()) {
                return;
            } else if("ACCOUNT_ALREADY_OWNED_MSG".equals(e.getKey())) {
                new LoginForm(new WelcomeForm()).show();
                return;
            } else if("NOTIFICATION_FAILED_MSG".equals(e.getKey())) {
                new MessageForm(super.resources.getString("error"),
                        super.resources.getString("errorPhoneNumberBad"),
                        parentScreen).show();
                return;
            }
            throw e;
        }

		if(isCancelled())
			return;
		else if(errData != null) {
            Logger.getInstance().log("CAPTCHA required.");
            super.controller.setServiceUrl(errData.getParameter());
			new RegisterScreen(this.parentScreen, this.nextScreen).show();
		} else {
			super.session.setFlag(super.session.getFlagKey(), true);
			super.session.setTimestamp(super.session.getTimeKey(), System.currentTimeMillis());
			nextScreen.show();
		}
	}
}
