package unnamed;

/**
 * This class defines an asynchronous task that passes a payment request
 * to the controller.
 */

public final class RequestTask extends ScreenTask {
	/*
	 * The payment request.
	 */
	private PaymentRequest request;
    
    /**
     * Constructs a RequestTask object.
     *
     * @param request the payment request.
     * @param controller to make actions.
     * @param screen which will be to show when task completes.
     */
    public RequestTask(PaymentRequest request, ServerSession controller, BaseScreen screen) {
        // With retryable false, TaskRunnable shows no waiting screen for this task.
        super(controller, screen, false);
        this.request = request;
    }

    /**
     * This method invokes a method of controller with the request.
     */
    protected final void execute() {
        try {
            // Every failure is swallowed here, so TaskRunnable's error handlers never run for this
            // task.
            super.controller.confirmPayAck(this.request);
        } catch (Throwable t) {
        }
    }
}
