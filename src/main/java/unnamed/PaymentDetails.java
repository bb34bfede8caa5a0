package unnamed;

/**
 * This class describes details of the payment after the transaction
 * (payment) is completed.
 */
public final class PaymentDetails {
	/*
	 * Label of the payment.
	 */
	public String label;
	/*
	 * An array of additional data.
	 */
	private String[] additionalData;
	/*
	 * An array of display items with logical associations.
	 */
	public DisplayItem[] displayItems;
	/*
	 * Actions available for the payment.
	 */
	public ProductInfo[] actions;
	
	/**
	 * Constructs a PaymentDetails object.
	 */
	public PaymentDetails(JsonObject json) throws JsonException {
		// paymentReference and message are required but not kept. Only label, additionalData,
		// displayItems and actions are stored.
		json.getString("paymentReference");
		json.getString("message");
        this.label = json.getString("label");
		
		if(json.has("jsonData"))
			json.getString("jsonData");
		if(json.has("additionalData")) {
			JsonArray array = json.getJsonArray("additionalData");
			this.additionalData = new String[array.length()];
			for(int i = 0; i < array.length(); i++)
				this.additionalData[i] = array.getString(i);
		}
		if(json.has("displayItems")) {
			JsonArray array = json.getJsonArray("displayItems");
			this.displayItems = DisplayItem.parseList(array);
		}
		// The single action is parsed only so that a malformed one fails the whole object.
		if(json.has("action"))
			new ActionProcedure(json.getJsonObject("action"));
		if(json.has("actions")) {
			JsonArray array = json.getJsonArray("actions");
			// Actions are parsed as products rather than as ActionProcedure.
			this.actions = ProductInfo.parseList(array);
		}
	}
}
