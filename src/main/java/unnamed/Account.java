/*
 * Holds an account's name, email and available balance read from a JSON object. The constructor
 * also requires frozen and locked to be booleans and currency and countryCode to be present, and
 * turns any JsonException into an Error. Only the balance changes afterward, through synchronized
 * accessors.
 */
package unnamed;

public final class Account {
	private String name;
	private long availableBalance;
	private String email;

	public Account(JsonObject account) {
		try {
			name = account.getString("name");
			if(account.has("locale"))
				account.getString("locale");

			account.getBoolean("frozen");
			account.getBoolean("locked");
			availableBalance = account.getLong("availableBalanceInTicks");
			account.getString("currency");
			account.getString("countryCode");
			email = account.getString("email");
		} catch (JsonException e) {
			// Error is unchecked, so callers need not declare it; the JsonException text is kept
			// in its message.
			throw new Error(e.toString());
		}
	}

	public final synchronized void setAvailableBalance(long availableBalanceInTicks) {
		availableBalance = availableBalanceInTicks;
	}

	public final String getName() {
		return name;
	}

	public final synchronized long getAvailableBalance() {
		return availableBalance;
	}

	public final String getEmail() {
		return email;
	}
}
