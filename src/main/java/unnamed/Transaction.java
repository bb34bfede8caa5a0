/*
 * Parses one statement entry into a read-only transaction record. Message text, names, ids and pay
 * reference are optional and stay null when absent, while timestamp, GMT offset, message type,
 * amount and both balances are required. balanceAfterTransaction is read only to require it as an
 * integral number and is not stored, and hasAdditionalData must be a boolean when present. Any
 * JsonException becomes an Error. The id getters strip a phone prefix through TextUtil before
 * returning.
 */
package unnamed;

public final class Transaction {
	private String messageText;
	private String fromName;
	private String toName;
	private String fromSkyCashId;
	private String toSkyCashId;
	private long messageTimestamp;
	private String messageType;
	private long amountInTicks;
	private long availableBalanceAfterTransaction;
	private long gmtOffset;
	private String payReference;

	public Transaction(JsonObject statement) {
		try {
			if(statement.has("messageText"))
				messageText = statement.getString("messageText");

			if(statement.has("fromName"))
				fromName = statement.getString("fromName");

			if(statement.has("toName"))
				toName = statement.getString("toName");

			if(statement.has("fromSkyCashId"))
				fromSkyCashId = statement.getString("fromSkyCashId");

			if(statement.has("toSkyCashId"))
				toSkyCashId = statement.getString("toSkyCashId");

			if(statement.has("payReference"))
				payReference = statement.getString("payReference");

			// getLong accepts only Byte, Short, Integer or Long values, so a decimal or string
			// value here throws and aborts construction.
			messageTimestamp = statement.getLong("messageTimestamp");
			gmtOffset = statement.getLong("gmtOffset");
			messageType = statement.getString("messageType");
			amountInTicks = statement.getLong("amountInTicks");
			statement.getLong("balanceAfterTransaction");
			availableBalanceAfterTransaction = statement.getLong("availableBalanceAfterTransaction");

			if(statement.has("hasAdditionalData"))
				statement.getBoolean("hasAdditionalData");

			if(statement.has("additionalDataLabel"))
				statement.getString("additionalDataLabel");
		} catch (JsonException e) {
			throw new Error(e.toString());
		}
	}

	public final String getFromSkyCashId() {
		// A missing id returns null directly instead of being passed to stripPhonePrefix.
		if(fromSkyCashId == null)
			return null;

		return TextUtil.stripPhonePrefix(fromSkyCashId);
	}

	public final String getToSkyCashId() {
		if(toSkyCashId == null)
			return null;

		return TextUtil.stripPhonePrefix(toSkyCashId);
	}

	public final String getMessageText() {
		return messageText;
	}

	public final String getFromName() {
		return fromName;
	}

	public final String getToName() {
		return toName;
	}

	public final long getMessageTimestamp() {
		return messageTimestamp;
	}

	public final String getMessageType() {
		return messageType;
	}

	public final long getAmountInTicks() {
		return amountInTicks;
	}

	public final long getAvailableBalanceAfterTransaction() {
		return availableBalanceAfterTransaction;
	}

	public final long getGmtOffset() {
		return gmtOffset;
	}

	public final String getPayReference() {
		return payReference;
	}
}
