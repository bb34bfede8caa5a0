package unnamed;

import sky.AppException;
import sky.Logger;

/**
 * This task changes the PIN.
 */
public final class ChangePinTask extends ScreenTask {
    /*
     * Nested screen to return after execution task completes.
     */
    private BaseScreen nextScreen;
    /*
     * Old PIN.
     */
    private String oldPin;
    /*
     * New PIN.
     */
    private String newPin;
    
    /**
     * Constructs an object of change PIN task.
     * @param controller
     * @param parentScreen
     * @param nextScreen
     * @param oldPin
     * @param newPin
     * @param captchaValid
     */
    public ChangePinTask(ServerSession controller,
                         BaseScreen parentScreen,
			             BaseScreen nextScreen,
			             String oldPin,
                         String newPin,
                         boolean captchaValid)
	{		
		super(controller, parentScreen, true);
		this.nextScreen = nextScreen;
		this.oldPin = oldPin;
		this.newPin = newPin;
	}

    protected final void showWaitingScreen() {
        Logger.getInstance().log("initWaitingScreen ");
        super.display.setMessage(super.resources.getString("changePinTitle"), super.resources.getString("pleaseWait"), true, this);
    }
    	
	protected final void execute() throws AppException {
		// The PINs go to changePin, and errors go on to TaskRunnable. Nothing is stored in
		// the session.
		super.controller.changePin(this.oldPin, this.newPin);
		// After a timeout, finish has already shown the parent screen, so the next screen is
		// skipped.
		if(super.cancelled)
			return;
		this.nextScreen.show();
	}
}
