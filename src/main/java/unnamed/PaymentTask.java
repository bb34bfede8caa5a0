/*
 * Confirms a prepared payment, then clears the session cache and the stored items. It marks the
 * calling confirmation screen as confirmed and shows it again. Cancel is disabled while the task
 * waits. If the worker is still alive when checkTimeout runs, the task finishes and reports a
 * confirm-payment error.
 */
package unnamed;

public final class PaymentTask extends ScreenTask {
	
	private PaymentRequest request;
	private ProductInfo product;
	private String title;
	
	/**
	 * This constructor leaves product and title null, so the wait title is the pay text. Neither
	 * constructor keeps nextScreen.
	 */
	public PaymentTask (PaymentRequest request, ServerSession controller, BaseScreen screen, BaseScreen nextScreen) {
		super(controller, screen, true);
		this.request = request;
	}
	
	public PaymentTask(PaymentRequest request, ProductInfo product, String title, ServerSession controller, BaseScreen screen, BaseScreen nextScreen) {
		super(controller, screen, true);
		this.request = request;
		this.product = product;
		this.title = title;
	}
	
	protected final void showWaitingScreen() {
		display.disableCancel(true);
		String s;
		if(product == null) {
			s = resources.getString("pay");
		} else {
			// With a product, a null title falls back to the current settings title.
			s = title == null ? sky.ServicesSettings.getCurrentTitle() : title;
		}
		display.setMessage(s, resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		controller.disableRetries(0x02);
		controller.confirmPayment(request);
		controller.clearCache();
		sky.ServicesSettings.setItems("", null);
		// Only PayConfirmScreen and TicketDetailsScreen get the confirmed mark; any other screen
		// is simply shown again.
		if(getScreen() instanceof PayConfirmScreen)
			((PayConfirmScreen)getScreen()).markConfirmed(true);
		if(getScreen() instanceof TicketDetailsScreen)
			((TicketDetailsScreen)getScreen()).markConfirmed(true);
		getScreen().show();
	}
	
	protected final void checkTimeout() {
		if(worker.isAlive()) {
			finish();
			errorHandler.report(new sky.AppException(sky.Strings.getInstance().getString("confirmPayError"), sky.AppMain.createUiManager()), true);
		}
	}
	
}
