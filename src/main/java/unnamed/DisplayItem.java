package unnamed;

/**
 * This class describes fake parameters or text that has logical
 * associations to one parameter or to another text field.
 */
public final class DisplayItem {
	/*
	 * Label associated with the value of the field.
	 */
	public String label;
	/*
	 * Type of this field.
	 */
	public String type;
	/*
	 * Value of this field.
	 */
	public String value;
	/*
	 * Whether vlue of this field should be highlighted.
	 */
	public boolean isBlinking;
	
	/**
	 * Hidden construction prevents the class from creation without
	 * initialisation.
	 */
	private DisplayItem(JsonObject json) {
        // Every field is read with opt calls, so no key is required and a missing key never fails
        // the item. isBlinking defaults to false.
        this.label = json.optString("label");
        this.type = json.optString("type");
        this.value = json.optString("value");
        this.isBlinking = json.optBoolean("isBlinking", false);
	}
	
    /**
     * Converts a list of display items in JSON format to
     * DisplayItem array.
     */
    public static DisplayItem[] parseList(JsonArray array)
			throws JsonException {
		// Order is kept, and an empty array gives an empty array.
		DisplayItem[] list = new DisplayItem[array.length()];
		
		for (int i = 0; i < array.length(); i++)
			list[i] = new DisplayItem(array.getJsonObject(i));
		
		return list;
	}
}
