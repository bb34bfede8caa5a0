/*
 * Creates a payment for the request through the shared session. It then opens TicketDetailsScreen
 * to review the payment, passing whether the receiver is unknown and whether a PIN is required.
 */
package unnamed;

import sky.Starter;

public final class MoneyTransferTask extends ScreenTask {
	
	private PaymentRequest request;
	private ProductInfo product;
	private BaseScreen nextScreen;
	private String title;
	
	public MoneyTransferTask(PaymentRequest request, ProductInfo product, BaseScreen screen, BaseScreen nextScreen, String title) {
		super(Starter.getTipCom(), screen, true);
		this.request = request;
		this.product = product;
		this.nextScreen = nextScreen;
		this.title = title;
	}
	
	protected final void showWaitingScreen() {
		// A null title falls back to the current settings title.
		display.setMessage(title == null ? sky.ServicesSettings.getCurrentTitle() : title, resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		// The current screen is registered with the session under P before createPayment, so the
		// registration is already in place if that call throws.
		controller.registerScreen("P", getScreen());
		Recipient recipient = controller.createPayment(request);
		request.setRecipient(recipient);
		request.setAmount(request.getRecipient().getAmountInNativeCurrencyTicks());
		if(cancelled)
			return;
		(new TicketDetailsScreen(request, product, getScreen(), nextScreen, title, controller, !recipient.isReceiverExists(), recipient.isPinRequired())).show();
	}
	
}
