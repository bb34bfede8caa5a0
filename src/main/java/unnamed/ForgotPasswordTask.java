/*
 * Asks the server to handle a forgotten password for the current login. It then shows an info
 * message built from two resource texts around that login, with the task's own screen as the
 * message's parent.
 */
package unnamed;

public final class ForgotPasswordTask extends ScreenTask {
	
	public ForgotPasswordTask(ServerSession controller, BaseScreen screen) {
		super(controller, screen, true);
	}
	
	protected final void showWaitingScreen() {
		display.setMessage(resources.getString("menuTitle"), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		// A failure of forgotPassword goes to TaskRunnable, which reports it.
		controller.forgotPassword();
		(new MessageForm(resources.getString("menuTitle"), (new StringBuffer()).append(resources.getString("forgotPasswordInfo1")).append(controller.getLogin()).append(resources.getString("forgotPasswordInfo2")).toString(), getScreen())).show();
	}
	
}
