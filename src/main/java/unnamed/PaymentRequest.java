/*
 * Mutable holder for one payment request. Reference, label, note and the active flag are fixed at
 * construction, while amount, recipient, raw JSON, transfer token, confirmation and start and end
 * times are filled in later through setters. No setter checks its input, and once confirmed is set
 * it cannot be cleared.
 */
package unnamed;

public final class PaymentRequest {
	private String reference;
	private String label;
	/**
	 * Boxed, so the amount may be null; callers that unbox getAmount must check for that.
	 */
	private Long amount;
	private String note;
	private Recipient recipient;
	private JsonObject rawData;
	private String token;
	private boolean confirmed;
	/**
	 * Both times stay zero until their setters run, and nothing here checks that the end time
	 * comes after the start time.
	 */
	private long startTime;
	private long endTime;
	private boolean active;

	public PaymentRequest(String reference, String label, Long amount, String note, boolean active) {
		super();
		this.reference = reference;
		this.label = label;
		this.amount = amount;
		this.note = note;
		this.active = active;
	}

	public final String getReference() {
		return reference;
	}

	public final String getLabel() {
		return label;
	}

	public final Long getAmount() {
		return amount;
	}

	public final void setAmount(Long amount) {
		this.amount = amount;
	}

	public final String getNote() {
		return note;
	}

	public final Recipient getRecipient() {
		return recipient;
	}

	public final void setRecipient(Recipient recipient) {
		this.recipient = recipient;
	}

	public final JsonObject getRawData() {
		return rawData;
	}

	public final void setRawData(JsonObject data) {
		rawData = data;
	}

	public final String getToken() {
		return token;
	}

	public final void setToken(String transferToken) {
		token = transferToken;
	}

	public final boolean isConfirmed() {
		return confirmed;
	}

	// Always marks the request as confirmed, whatever the argument.
	public final void setConfirmed(boolean b) {
		confirmed =  true;
	}

	public final boolean isActive() {
		return active;
	}
	
	public final long getStartTime() {
		return startTime;
	}
	
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public final long getEndTime() {
		return endTime;
	}
	
	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
