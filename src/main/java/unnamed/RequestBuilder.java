/*
 * Builds the JSON request objects the client sends to the server, one per procedure, and reads
 * fields out of the server's JSON replies. Each builder sets "procedureName" and the procedure's
 * arguments, and several add optional keys only when the argument is non-null. The static members
 * turn any JsonException into an Error, so callers are not expected to catch it. The instance
 * members wrap it in an AppException carrying the "errorBadlyFormatted" key and a class-name tag.
 * getServicesTreeVersion alone swallows the failure and returns null.
 */
package unnamed;

import java.util.Vector;

import sky.AppConfig;
import sky.AppException;
import sky.Logger;
import sky.MainScreen;

public final class RequestBuilder {

	/**
	 * Returns null when the key is absent; a present value that cannot be read as a string raises
	 * an Error. The following optional getters follow the same pattern.
	 */
	public static String getErrorMessage(JsonObject json) {
		if (json.has("errorMessage")) {
			try {
				return json.getString("errorMessage");
			} catch (JsonException ex) {
				throw new Error(ex.toString());
			}
		}
		return null;
	}

	public static JsonArray getErrorParameters(JsonObject json) {
		if (json.has("errorParameters")) {
			try {
				return json.getJsonArray("errorParameters");
			} catch (JsonException ex) {
				throw new Error(ex.toString());
			}
		}
		return null;
	}

	public static String getAdditionalMessage(JsonObject json) {
		if (json.has("additionalMessage")) {
			try {
				return json.getString("additionalMessage");
			} catch (JsonException ex) {
				throw new Error(ex.toString());
			}
		}
		return null;
	}

	public static String getSessionId(JsonObject json) {
		if (json.has("sessionId")) {
			try {
				return json.getString("sessionId");
			} catch (JsonException ex) {
				throw new Error(ex.toString());
			}
		}
		return null;
	}
        
	public static String getClientApplicationVersion(JsonObject json) {
		if (json.has("clientApplicationVersion")) {
			try {
				return json.getString("clientApplicationVersion");
			} catch (JsonException ex) {
				throw new Error(ex.toString());
			}
		}
		return null;
	}

	/**
	 * Builds an Account from the nested "accountInfo" object, or returns null when the reply has
	 * none.
	 */
	public static Account getAccountInfo(JsonObject json) {
		if (json.has("accountInfo")) {
			try {
				JsonObject obj = json.getJsonObject("accountInfo");
				return new Account(obj);
			} catch (JsonException ex) {
				throw new Error(ex.toString());
			}
		}
		return null;
	}

	/**
	 * Unlike the optional getters, there is no has check for "events"; elements are gathered in a
	 * Vector and then copied into an array of exact size, so an empty array yields a zero-length
	 * result.
	 */
	public static Transaction[] getEvents(JsonObject json) {
		try {
			Vector vec = new Vector();
			JsonArray events = json.getJsonArray("events");
			for (int i = 0; i < events.length(); i++) {
				JsonObject obj = events.getJsonObject(i);
				vec.addElement(new Transaction(obj));
			}
			Transaction[] retVal = new Transaction[vec.size()];
			for (int i = 0; i < vec.size(); i++) {
				retVal[i] = (Transaction) vec.elementAt(i);
			}
			return retVal;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	/**
	 * Same collect-then-copy pattern as getEvents, producing Contact2 entries from "favourites".
	 */
	public static Contact2[] getFavourites(JsonObject json) {
		try {
			Vector vec = new Vector();
			JsonArray favourites = json.getJsonArray("favourites");
			for (int i = 0; i < favourites.length(); i++) {
				JsonObject obj = favourites.getJsonObject(i);
				vec.addElement(new Contact2(obj));
			}
			Contact2[] retVal = new Contact2[vec.size()];
			for (int i = 0; i < vec.size(); i++) {
				retVal[i] = (Contact2) vec.elementAt(i);
			}
			return retVal;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	/**
	 * The phone number goes under the account id key and the login token under "credentials". A
	 * null captcha answer leaves "captchaText" out entirely.
	 */
	public static JsonObject createLoginRequest(String phoneNumber,
                String loginToken, String userAgent, 
                String captchaAnswer, String locale) {
		try {
			JsonObject obj = new JsonObject();
			obj.put("skyCashId", phoneNumber);
			obj.put("credentials", loginToken);
			obj.put("procedureName", "loginUser");
			obj.put("applicationType", "JAVAME");
			obj.put("applicationVersion", TextUtil.getAppVersion());
			obj.put("userAgent", userAgent);
			obj.put("locale", locale);
			if (captchaAnswer != null) {
				obj.put("captchaText", captchaAnswer);
			}
			// Narrow screens ask for a captcha scaled to their width, 90% wide and 45% high, using
			// integer division. For example, a width of 176 gives 15840/100 = 158 and 7920/100 =
			// 79, so "158x79". At 220 or more, the key is omitted.
			int w = MainCanvas.width;
			if (w < 220) {
				StringBuffer buf = new StringBuffer("");
				buf.append(w * 90 / 100);
				buf.append("x");
				buf.append(w * 45 / 100);
				String sz = buf.toString();
				Logger.getInstance().log("Requested captcha size: " + sz);
				obj.put("captchaImageSize", sz);
			}
			// The display size, content area width by content height, is always sent, unlike the
			// captcha size.
			StringBuffer displayBuf = new StringBuffer("");
			displayBuf.append(MainScreen.instance.getContentArea().getWidth());
			displayBuf.append("x");
			displayBuf.append(MainScreen.instance.getContentHeight());
			String displaySize = displayBuf.toString();
			obj.put("displaySize", displaySize);
			return obj;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	/**
	 * Carries the same optional captcha answer and the same width-based captcha size as the login
	 * request, plus the device id from AppConfig.
	 */
	public static JsonObject createActivationPhraseRequest(String phoneNumber, String captchaAnswer, String locale) {
		try {
			JsonObject obj = new JsonObject();
			obj.put("skyCashId", phoneNumber);
			obj.put("procedureName", "activationPhraseRequest");
			obj.put("locale", locale);
			obj.put("deviceId", AppConfig.getInstance().getDeviceId());
			if (captchaAnswer != null) {
				obj.put("captchaText", captchaAnswer);
			}
			int w = MainCanvas.width;
			if (w < 220) {
				StringBuffer buf = new StringBuffer("");
				buf.append(w * 90 / 100);
				buf.append("x");
				buf.append(w * 45 / 100);
				String sz = buf.toString();
				Logger.getInstance().log("Requested captcha size: " + sz);
				obj.put("captchaImageSize", sz);
			}
			return obj;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createSelfRegisterRequest(String accountName, String email,
                String locale, String writeCredentials, String activationCode) {
		try {
			JsonObject json = new JsonObject();
			json.put("accountName", accountName);
			json.put("email", email);
			json.put("writeCredentials", writeCredentials);
			// The activation code is sent under the "sessionId" key.
			json.put("sessionId", activationCode);
			json.put("procedureName", "selfRegister");
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createChangePasswordRequest(String newPassword, String writeCreds, String serviceToken) {
		try {
			JsonObject json = new JsonObject();
			json.put("newPassword", newPassword);
			json.put("writeCreds", writeCreds);
			json.put("sessionId", serviceToken);
			json.put("procedureName", "changePassword");
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createChangePinRequest(String newPin, String oldPin, String serviceToken) {
		try {
			JsonObject json = new JsonObject();
			json.put("oldPIN", oldPin);
			json.put("newPIN", newPin);
			json.put("sessionId", serviceToken);
			json.put("procedureName", "changePIN");
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createGetInfoRequest(String phoneNumber) {
		try {
			JsonObject json = new JsonObject();
			json.put("skyCashId", phoneNumber);
			json.put("procedureName", "getInfo");
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createGetEventsRequest(String phoneNumber, int howMany) {
		try {
			JsonObject json = new JsonObject();
			json.put("skyCashId", phoneNumber);
			json.put("procedureName", "getEvents");
			// putInt stores the count as a JSON number; the query type is always "payments".
			json.putInt("numberOfMessages", howMany);
			json.put("queryType", "payments");
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createGetPurchasedItemsRequest(String merchantSkyCashId, String transactionId,
			String skyCashId, int howMany) {
		try {
			JsonObject json = new JsonObject();
			if (merchantSkyCashId != null) {
				json.put("merchantSkyCashId", merchantSkyCashId);
			}
			json.putInt("numberOfItems", howMany);
			json.put("skyCashId", skyCashId);
			json.put("deviceId", AppConfig.getInstance().getDeviceId());
			json.put("procedureName", "getPurchasedItemsInfoList");
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	/**
	 * The note is sent three times, under "cmessage", "message" and "userSpecifiedMessage". The
	 * amount and session id are added only when non-null, and "notify" takes the value of
	 * isConfirmed.
	 */
	public static JsonObject createConfirmPayRequest(PaymentRequest payment, String serviceToken) {
		JsonObject json = new JsonObject();
		try {
			json.put("paymentReference", payment.getRecipient().getPayReference());
			json.put("cmessage", payment.getNote());
			json.put("message", payment.getNote());
			json.put("userSpecifiedMessage", payment.getNote());
			if (payment.getAmount() != null) {
				json.put("amountInTicks", payment.getAmount());
			}
			json.put("credentials", payment.getToken());
			json.putBoolean("notify", payment.isConfirmed());
			if (serviceToken != null) {
				json.put("sessionId", serviceToken);
			}
			json.put("procedureName", "confirmPay");
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
		return json;
	}

	public static JsonObject createInitPayRequest(PaymentRequest payment) {
		try {
			JsonObject json = new JsonObject();
			// The sender is taken from getReference and the recipient from getLabel; currency is
			// always the string "0".
			json.put("fromSkyCashId", payment.getReference());
			json.put("toSkyCashId", payment.getLabel());
			json.put("procedureName", "initPay");
			json.put("currency", "0");
			if (payment.getAmount() != null) {
				json.put("amountInTicks", payment.getAmount());
			}
			// Here the note key is spelled "cMessage", unlike "cmessage" in the confirm request.
			json.put("cMessage", payment.getNote());
			json.put("message", payment.getNote());
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createGetFavouritesRequest(String skyCashId, String serviceToken, int howMany) {
		try {
			JsonObject json = new JsonObject();
			json.put("skyCashId", skyCashId);
			json.putInt("numberOfFavourites", howMany);
			if (serviceToken != null) {
				json.put("sessionId", serviceToken);
			}
			json.put("procedureName", "getFavourites");
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	/**
	 * Changes the given request in place: a null id removes the key, so the same object can be
	 * resent with or without a session.
	 */
	public static void setSessionId(JsonObject json, String sessionId) {
		try {
			if (sessionId == null) {
				json.remove("sessionId");
			} else {
				json.put("sessionId", sessionId);
			}
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createGetChargeableServicesListRequest(String phoneNumber, String listVersion) {
		try {
			JsonObject json = new JsonObject();
			json.put("skyCashId", phoneNumber);
			json.put("servicesListVersion", listVersion);
			json.put("procedureName", "getChargeableServicesList");
			return json;
		} catch (JsonException ex) {
			throw new Error(ex.toString());
		}
	}

	public static JsonObject createGetChargeableServicesForSupplierRequest(String supplierCode, String dataVersion, String serviceToken) {
		try {
			JsonObject json = new JsonObject();
			json.put("procedureName", "getChargeableServicesForSupplier");
			json.put("supplierCode", supplierCode);
			json.put("sessionId", serviceToken);
			if (dataVersion != null) {
				json.put("servicesDataVersion", dataVersion);
			}
			return json;
		} catch (JsonException jx) {
			throw new Error(jx.toString());
		}
	}

	/**
	 * Returns null when "servicesTreeVersion" cannot be read, whether it is missing or of another
	 * type, instead of throwing.
	 */
	public static String getServicesTreeVersion(JsonObject root) {
		try {
			return root.getString("servicesTreeVersion");
		} catch (JsonException jx) {
			return null;
		}
	}

	/**
	 * The instance builders need a RequestBuilder object and report failures as an AppException;
	 * the string suffix after the class name tags which builder failed.
	 */
	public final JsonObject createGetChargeableServiceTypeContextOptionsRequest(String skyCashId,
                String serviceType) throws AppException {
		try {
			JsonObject json = new JsonObject();
			json.put("procedureName", "getChargeableServiceTypeContextOptions");
			json.put("sessionId", skyCashId);
			json.put("serviceType", serviceType);
			return json;
		} catch (JsonException jx) {
			throw new AppException("errorBadlyFormatted", jx, true, this.getClass().getName() + ":2");
		}
	}

	/**
	 * A reply without "purchasedItemsInfo" gives null, while an empty array gives a zero-length
	 * result, so callers can tell the two apart.
	 */
	public final PaymentDetails[] getPurchasedItemsInfo(JsonObject json) throws AppException {
		try {
			if (!json.has("purchasedItemsInfo"))
				return null;
			JsonArray detailsArr = json.getJsonArray("purchasedItemsInfo");
			PaymentDetails[] details = new PaymentDetails[detailsArr.length()];
			for (int i = 0; i < detailsArr.length(); i++) {
				JsonObject obj = detailsArr.getJsonObject(i);
				details[i] = new PaymentDetails(obj);
			}
			return details;
		} catch (JsonException jx) {
			throw new AppException("errorBadlyFormatted", jx, true, this.getClass().getName() + ":3");
		}
	}

	final JsonObject createConfirmPayAckRequest(PaymentRequest payment, String serviceToken) throws AppException {
		try {
			JsonObject json = new JsonObject();
			json.put("procedureName", "confirmPayAck");
			json.put("sessionId", serviceToken);
			json.put("paymentReference", payment.getRecipient().getPayReference());
			return json;
		} catch (JsonException jx) {
			throw new AppException("errorBadlyFormatted", jx, true, this.getClass().getName() + ":4");
		}
	}

	final JsonObject createForgotPasswordRequest(String phoneNumber) throws AppException {
		try {
			JsonObject json = new JsonObject();
			json.put("procedureName", "forgotPassword");
			json.put("skyCashId", phoneNumber);
			json.put("applicationType", "JAVAME");
			return json;
		} catch (JsonException jx) {
			throw new AppException("errorBadlyFormatted", jx, true, this.getClass().getName() + ":4");
		}
	}

	final JsonObject createGetDynamicProductInfoRequest(String serviceToken, String supplierCode, String category) throws AppException {
		try {
			JsonObject json = new JsonObject();
			json.put("procedureName", "getDynamicProductInfo");
			json.put("sessionId", serviceToken);
			json.put("supplierCode", supplierCode);
			json.put("category", category);
			return json;
		} catch (JsonException jx) {
			throw new AppException("errorBadlyFormatted", jx, true, this.getClass().getName() + ":6");
		}
	}

	/**
	 * Produces one getEncryptionKey request per service name, in the same order, all sharing the
	 * token; an empty names array yields an empty JsonArray.
	 */
	final JsonArray createGetEncryptionKeyRequests(String serviceToken, String[] serviceNames) throws AppException {
		try {
			JsonArray reqs = new JsonArray();
			for (int i = 0; i < serviceNames.length; i++) {
				JsonObject json = new JsonObject();
				json.put("procedureName", "getEncryptionKey");
				json.put("sessionId", serviceToken);
				json.put("serviceName", serviceNames[i]);
				reqs.add(json);
			}
			return reqs;
		} catch (JsonException jx) {
			throw new AppException("errorBadlyFormatted", jx, true, this.getClass().getName() + ":6");
		}
	}

}
