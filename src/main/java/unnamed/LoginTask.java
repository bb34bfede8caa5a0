package unnamed;

import sky.AppException;
import sky.Logger;
import sky.Starter;

/**
 * This task implements the logging process.
 */
public final class LoginTask extends ScreenTask {
    /*
     * Nested screen to return after execution task.
     */
    private BaseScreen nextScreen;
    /**
     * Full name.
     */
    private String fullName;
    /**
     * Email address.
     */
    private String email;
    /*
     * PIN. 
     */
    private String pin;
    
    /**
     * Constructs login task object.
     * @param controller
     * @param fullName
     * @param email
     * @param pin
     * @param parentScreen
     * @param nextScreen
     */
	public LoginTask(ServerSession controller,
                     String fullName,
                     String email,
                     String pin,
	    			 BaseScreen parentScreen,
	    			 BaseScreen nextScreen)
	{		    			
		super(controller, parentScreen, true);
		this.nextScreen = nextScreen;
		this.fullName = fullName;
		this.email = email;
		this.pin = pin;
	}

    protected final void showWaitingScreen() {
        Logger.getInstance().log("initWaitingScreen ");
        super.display.setMessage(Starter.getProgramName(), super.resources.getString("pleaseWait"), true, this);
    }

    /**
     * Executes login process.
     */
	protected final void execute() throws AppException {
		// An AppException from createAccount goes on to TaskRunnable, and no later step runs.
		super.controller.createAccount(this.fullName, this.email, this.pin);	
		if(isCancelled())
			return;
		
		// Post-login work runs as its own task, with its own worker and watchdog, and is given
		// this task's screen.
		LoginTask2 task = new LoginTask2(super.controller,
				true, this.nextScreen, getScreen(), true);
		task.startWorkers();
		if(isCancelled())
			return;
		
        // startWorkers returns straight after starting the threads. So the flag is cleared without
        // waiting for the post-login task to finish.
        super.session.setFlag(super.session.getFlagKey(), false);
	}
}
