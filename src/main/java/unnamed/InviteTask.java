/*
 * Creates a payment for the request and stores the returned recipient and its native-currency
 * amount on the request. It then either reports that an invite already exists or opens the payment
 * confirmation screen.
 */
package unnamed;

public final class InviteTask extends ScreenTask {
	
	private PaymentRequest request;
	private PayFormScreen payForm;
	
	public InviteTask(PaymentRequest request, PayFormScreen payForm,  ServerSession controller) {
		super(controller, payForm, true);
		this.request = request;
		this.payForm = payForm;
	}
	
	protected final void showWaitingScreen() {
		display.setMessage(resources.getString("pay"), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		Recipient recipient = controller.createPayment(request);
		request.setRecipient(recipient);
		request.setAmount(request.getRecipient().getAmountInNativeCurrencyTicks());
		// An active request whose receiver already exists gets the error message. Otherwise
		// PayConfirmScreen receives a flag that is true when the receiver does not exist, together
		// with the PIN requirement.
		if(request.isActive() && recipient.isReceiverExists()) {
			if(cancelled)
				return;
			(new MessageForm(resources.getString("error"), resources.getString("inviteAlreadyExists"), getScreen())).show();
		} else {
			if(cancelled)
				return;
			(new PayConfirmScreen(request, payForm, controller, !recipient.isReceiverExists(), recipient.isPinRequired())).show();
		}
	}
	
}
