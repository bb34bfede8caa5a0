package unnamed;

import sky.AppException;
import sky.Logger;

/**
 * This task changes the password.
 */
public final class ChangePasswordTask extends ScreenTask {
    /*
     * Nested screen to return after execution task completes.
     */
    private BaseScreen nextScreen;
    /*
     * Old password.
     */
    private String oldPassword;
    /*
     * New password.
     */
    private String newPassword;
    
    /**
     * Constructs an object of change password task.
     * @param controller
     * @param parentScreen
     * @param nextScreen
     * @param oldPassword
     * @param newPassword
     * @param captchaValid
     */
    public ChangePasswordTask(ServerSession controller,
                              BaseScreen parentScreen,
                              BaseScreen nextScreen,
                              String oldPassword,
                              String newPassword,
                              boolean captchaValid)
	{		
		super(controller, parentScreen, true);
		this.nextScreen = nextScreen;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

    protected final void showWaitingScreen() {
        Logger.getInstance().log("initWaitingScreen ");
        super.display.setMessage(super.resources.getString("changePassTitle"), super.resources.getString("pleaseWait"), true, this);
    }

    /**
     * Executes the process of changing credentials and saves the session.
     */
	protected final void execute() throws AppException {
		// The server change comes first. If it throws, nothing is saved and the error goes to
		// TaskRunnable.
		super.controller.changeCredentials(this.oldPassword, this.newPassword);
        super.session.setPassword(this.newPassword);
	    // The session is saved before the cancel check, so it is written even when the user
	    // cancelled meanwhile. A failed save goes to TaskRunnable.
	    super.session.save();
		if(super.cancelled)
			return;
		this.nextScreen.show();
	}
}
