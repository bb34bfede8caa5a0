/*
 * Parses a payment JSON object into recipient data: pay reference, name, status, native-currency
 * amount, PIN flag, display type and two lists of display items. payReference, accepted,
 * targetCurrency and receiverExists must be present, and accepted and receiverExists must be
 * booleans, or the JsonException becomes an Error. The other keys are optional and leave their
 * fields null when absent, except pinRequired.
 */
package unnamed;

public final class Recipient {
	private String payReference;
	private String toName;
	private boolean receiverExists;
	private Long amountInNativeCurrencyTicks;
	private String recipientStatus;
	private boolean pinRequired;
	private DisplayItem[] servicesCustomInfo;
	private DisplayItem[] genericCustomInfo;
	private String displayType;

	public Recipient(JsonObject paymentJson) {
		try {
			payReference = paymentJson.getString("payReference");
			paymentJson.getBoolean("accepted");

			if(paymentJson.has("toName"))
				toName = paymentJson.getString("toName");

			paymentJson.getString("targetCurrency");
			receiverExists = paymentJson.getBoolean("receiverExists");

			// Wrapped as a Long so that a missing amount stays null rather than zero.
			if(paymentJson.has("amountInNativeCurrencyTicks"))
				amountInNativeCurrencyTicks = new Long(paymentJson.getLong("amountInNativeCurrencyTicks"));

			// Kept only as a check: if this key is present but is not an integral number, the
			// constructor throws.
			if(paymentJson.has("amountInTargetCurrencyTicks"))
				new Long(paymentJson.getLong("amountInTargetCurrencyTicks"));

			if(paymentJson.has("recipientStatus"))
				recipientStatus = paymentJson.getString("recipientStatus");

			// A missing pinRequired defaults to true, so a PIN is required unless the JSON says
			// false.
			if(paymentJson.has("pinRequired"))
				pinRequired = paymentJson.getBoolean("pinRequired");
			else
				pinRequired = true;

			if(paymentJson.has("displayType"))
				displayType = paymentJson.getString("displayType");

			// A present key must hold an array, or getJsonArray throws; parseList does the
			// per-entry parsing.
			if(paymentJson.has("servicesCustomInfo"))
				servicesCustomInfo = DisplayItem.parseList(paymentJson.getJsonArray("servicesCustomInfo"));

			if(paymentJson.has("genericCustomInfo"))
				genericCustomInfo = DisplayItem.parseList(paymentJson.getJsonArray("genericCustomInfo"));
		} catch (JsonException e) {
			throw new Error(e.toString());
		}
	}

	public final String getPayReference() {
		return payReference;
	}

	public final String getToName() {
		return toName;
	}

	public final Long getAmountInNativeCurrencyTicks() {
		return amountInNativeCurrencyTicks;
	}

	public final boolean isReceiverExists() {
		return receiverExists;
	}

	public final String getRecipientStatus() {
		return recipientStatus;
	}

	public final boolean isPinRequired() {
		return pinRequired;
	}

	public final DisplayItem[] getGenericCustomInfo() {
		return genericCustomInfo;
	}

	public final DisplayItem[] getServicesCustomInfo() {
		return servicesCustomInfo;
	}

	public final String getDisplayType() {
		return displayType;
	}
}
