/*
 * Runs the login step and routes to the right screen. If a service URL is already set, it shows
 * RegisterScreen. Otherwise it logs in, and it switches to RegisterScreen when the server demands
 * a captcha. Users who are not self-registered are sent to RegisterForm. After a successful login
 * it either shows an update prompt or shows or refreshes nextScreen, depending on retryable.
 */
package unnamed;

import sky.Starter;

public final class LoginTask2 extends ScreenTask {
	
	private BaseScreen nextScreen;
	private boolean loadPaymentMethods;
	
	public LoginTask2(ServerSession controller, boolean loadPaymentMethods, BaseScreen nextScreen, BaseScreen screen, boolean retryable) {
		super(controller, screen, retryable);
		this.nextScreen = nextScreen;
		this.loadPaymentMethods = loadPaymentMethods;
	}
	
	protected final void showWaitingScreen() {
		sky.Logger.getInstance().log("initWaitingScreen ");
		display.setMessage(Starter.getProgramName(), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		if(controller.getServiceUrl() != null) {
			if(cancelled)
				return;
			(new RegisterScreen(this, getScreen())).show();
		} else {
			try {
				controller.processLogin(loadPaymentMethods);
			} catch(sky.AppException exception) {
				// A captcha demand is not reported as an error. Its location is saved as the
				// service URL, and the registration screen opens instead.
				if("CAPTCHA_REQUIRED_MSG".equals(exception.getKey())) {
					if(cancelled)
						return;
					controller.setServiceUrl(exception.getLocation());
					(new RegisterScreen(this, getScreen())).show();
					return;
				}
				if(cancelled)
					return;
				// Other errors keep any return screen they already carry, otherwise they get this
				// task's screen, and are then rethrown.
				if(exception.getReturnScreen() == null)
					exception.setReturnScreen(getScreen());
				throw exception;
			}
			if(cancelled)
				return;
			sky.ServicesSettings.getCurrentSettingsName();
			sky.ServicesSettings.reset();
			if(!controller.isNotSelfRegistered()) {
				if(cancelled) {
					return;
				} else {
					(new RegisterForm(getScreen())).show();
					return;
				}
			}
			session.setFlag(session.getFlagKey(), false);
			// markRefreshed(true) after the prompt stops the update prompt from showing again
			// while isBalanceRefreshed stays true. Non-retryable runs refresh nextScreen instead
			// of showing it, and they also refresh the current screen when it is a different one.
			if(controller.getUpdateRequired() && !controller.isBalanceRefreshed() && retryable) {
				(new UpdatePromptScreen(resources.getString("updateTitle"), resources.getString("updateInfo"), nextScreen)).show();
				controller.markRefreshed(true);
			} else {
				if(retryable) {
					nextScreen.show();
					return;
				}
				nextScreen.refresh();
				if(nextScreen != BaseScreen.getCurrent())
					BaseScreen.getCurrent().refresh();
			}
		}
	}
	
	
}
