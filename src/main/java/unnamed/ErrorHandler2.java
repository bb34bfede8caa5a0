/*
 * Turns a server JSON error reply into a thrown sky.AppException. handleServerError returns
 * normally only when the reply has no errorMessage; every other path throws. Wrong-PIN and lock
 * errors that carry parameters get formatted texts. Codes listed in errorTable map to a resource
 * key and a return screen, and any other code becomes a server-side or IO error. Return screens
 * come from screens registered under a one-letter group key through registerScreen, so a screen
 * must be registered before the error arrives for it to be used.
 */
package unnamed;

import java.util.Hashtable;

public final class ErrorHandler2 {
	
	private Hashtable handlers;
	/**
	 * Each row holds the error code, the resource key and the screen group. Group L always gives a
	 * new WelcomeForm, null gives no return screen, and any other letter is looked up in handlers,
	 * which yields null if nothing is registered under it.
	 */
	private String errorTable [][];
	private RequestBuilder reader;
	
	public ErrorHandler2() {
		handlers = new Hashtable();
		errorTable = (new String[][]{
				{
					"NOT_AUTHORIZED_MSG", "errorAccessDenied", "A"
				}, {
					"ACCOUNT_LOCKED_MSG", "errorLocked", "L"
				}, {
					"ACCOUNT_FROZEN_MSG", "errorFrozen", "L"
				}, {
					"BAD_ACCOUNT_ID_MSG", "errorAccessDenied", "A"
				}, {
					"BAD_PAYER_ACCOUNT_MSG", "errorAccessDenied", "A"
				}, {
					"NOTIFICATION_FAILED_MSG", "errorNotificationFailed", "P"
				}, {
					"ISSUER_ACCOUNT_MISSING_MSG", "errorAccessDenied", "A"
				}, {
					"PAYMENT_REJECTED_MSG", "errorPaymentRejected", "P"
				}, {
					"PAYMENT_FAILED_MSG", "errorPaymentFailed", "P"
				}, {
					"PAYMENT_PENDING_MSG", "errorPaymentPending", "P"
				}, {
					"NOT_ENOUGH_MONEY_MSG", "errorNotEnoughMoney", "P"
				}, {
					"DAILY_LIMIT_EXCEEDED_MSG", "errorDailyLimitExceeded", "P"
				}, {
					"MONTHLY_LIMIT_EXCEEDED_MSG", "errorMonthlyLimitExceeded", "P"
				}, {
					"CANT_PAY_FEE_MSG", "errorCantPayFee", "P"
				}, {
					"PAY_INIT_TIMED_OUT_OR_INVALID_MSG", "errorPayExpired", "P"
				}, {
					"BELOW_MINIMUM_AMOUNT_MSG", "errorTooSmallAmount", "P"
				}, {
					"PAY_TO_ONESELF", "errorPayToOneself", "P"
				}, {
					"ACCOUNT_ALREADY_OWNED_MSG", "accountAlreadyOwned", "R"
				}, {
					"INSECURE_CREDENTIALS", "insecureCredentials", "D"
				}, {
					"UNKNOWN_RECEIVER_MSG", "unknownReceiverMsg", "P"
				}, {
					"INVALID_USER_MESSAGE_MSG", "invalidUserMessageMsg", "P"
				}, {
					"MISSING_REQUIRED_DATA", "notAllFieldsFilled", "P"
				}, {
					"NO_CHARGE_REQUIRED_MSG", "noChargeRequiredMsg", null
				}
		});
		reader = new RequestBuilder();
	}
	
	public final void handleServerError(JsonObject jsonobject) throws sky.AppException {
		if(!jsonobject.has("errorMessage"))
			return;
		// NOT_AUTHORIZED_MSG with at least one parameter wraps that first parameter in the
		// wrong-PIN texts; if reading it fails, 1 is used instead. Without parameters the code
		// falls through to the table row.
		if("NOT_AUTHORIZED_MSG".equals(reader.getErrorMessage(jsonobject))) {
			JsonArray parameters;
			if((parameters = reader.getErrorParameters(jsonobject)) != null && parameters.length() > 0)
				try {
					throw new sky.AppException((new StringBuffer()).append(sky.Strings.getInstance().getString("errorWrongPIN1")).append(parameters.getString(0)).append(sky.Strings.getInstance().getString("errorWrongPIN2")).toString(), null);
				} catch(JsonException jsonexception) {
					throw new sky.AppException((new StringBuffer()).append(sky.Strings.getInstance().getString("errorWrongPIN1")).append("1").append(sky.Strings.getInstance().getString("errorWrongPIN2")).toString(), null);
				}
		}
		if("ACCOUNT_LOCKED_MSG".equals(reader.getErrorMessage(jsonobject))) {
			// The returned instance is discarded; isLocked is read statically.
			sky.AppConfig.getInstance();
			// The formatted lock text is built only while the app is not locked and a parameter is
			// present. The first parameter is parsed as a long and formatted with
			// TextUtil.formatDateTime. In the other cases the code falls through to the table,
			// where the L group sends the user to WelcomeForm.
			if(!sky.AppConfig.isLocked()) {
				JsonArray parameters;
				if((parameters = reader.getErrorParameters(jsonobject)) != null && parameters.length() > 0)
					try {
						throw new sky.AppException((new StringBuffer()).append(sky.Strings.getInstance().getString("errorLockedNoAccess")).append(TextUtil.formatDateTime(Long.parseLong(parameters.getString(0)), 0L, false)).toString(), null);
					} catch(JsonException jsonexception) {
						throw new sky.AppException(sky.Strings.getInstance().getString("errorLockedNoAccess"), null);
					}
			}
		}
		String errorMessage = reader.getErrorMessage(jsonobject);
		// getBack defaults to false, and displayMessage and windowName default to null when
		// absent. All three are carried into the thrown exception.
		boolean getBack = jsonobject.optBoolean("getBack", false);
		String displayMessage = jsonobject.optString("displayMessage", null);
		String windowName = jsonobject.optString("windowName", null);
		String table[][] = errorTable;
		// The first matching row wins and always throws, so the fallback below runs only for codes
		// missing from the table. For example, PAYMENT_FAILED_MSG gives the key errorPaymentFailed
		// and the screen registered under P.
		for(int i = 0; i < table.length; i++)
			if(table[i][0].equals(errorMessage)) {
				BaseScreen screen;
				if("L".equals(table[i][2]))
					screen = new WelcomeForm();
				else
					screen = table[i][2] != null ? (BaseScreen)handlers.get(table[i][2]) : null;
				// go back to the parent screen, refreshing the service list if it is reached
				if(getBack)
					if(screen instanceof FormScreen) {
						// If the parent is a ServiceListScreen, it is reset to its tree root before it
						// becomes the target.
						screen = ((FormScreen)screen).getParent();
						if(screen instanceof ServiceListScreen) {
							((ServiceListScreen)screen).showTreeRoot();
						}
					} else if(screen instanceof TicketDetailsScreen) {
						// A ticket screen steps up two levels: to the form that holds it, then to
						// that form's parent. A service-list parent is reset to its root, just as
						// in the form case.
						screen = ((TicketDetailsScreen)screen).getParent();
						if(screen instanceof FormScreen) {
							screen = ((FormScreen)screen).getParent();
							if(screen instanceof ServiceListScreen) {
								((ServiceListScreen)screen).showTreeRoot();
							}
						}
					}
				// IE:1 tags table-driven errors. The reply's additional message is passed along,
				// and the boolean here is false, while both fallback throws pass true.
				throw new sky.AppException(table[i][1], reader.getAdditionalMessage(jsonobject), screen, false, displayMessage, windowName, "IE:1");
			}
		
		// SYSTEM_ERROR_MSG maps to errorServerSide with tag IE:3. Any other unlisted code gives
		// errorIOException with tag IE:2. Neither has a return screen.
		if("SYSTEM_ERROR_MSG".equals(reader.getErrorMessage(jsonobject)))
			throw new sky.AppException("errorServerSide", reader.getAdditionalMessage(jsonobject), null, true, "IE:3");
		else
			throw new sky.AppException("errorIOException", reader.getAdditionalMessage(jsonobject), null, true, "IE:2");
	}
	
	/**
	 * Binds a screen to a group letter from errorTable's third column. A later call with the same
	 * key replaces the earlier screen.
	 */
	public final void registerScreen(String key, BaseScreen screen) {
		handlers.put(key, screen);
	}
	
	
}
