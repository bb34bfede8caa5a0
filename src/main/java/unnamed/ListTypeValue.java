package unnamed;

/**
 * This class describes values of the field type "list".
 */
public final class ListTypeValue {
	public String label;
	public String value;
	public String[] hiddenLabels;
	
	/**
	 * Hidden construction prevents the class from creation without
	 * initialisation.
	 */
	private ListTypeValue(JsonObject json) throws JsonException {
		// label and value are required. hiddenLabels stays null unless a hide array is present.
		this.label = json.getString("label");
		this.value = json.getString("value");
		if(json.has("hide")) {
			JsonArray jarray = json.getJsonArray("hide");
			this.hiddenLabels = StringSplitter.toStringArray(jarray);
		}
	}
	
    /**
     * Converts a list of list values in JSON format to
     * ListTypeValue array.
     */
    public static ListTypeValue[] parseList(JsonArray array)
			throws JsonException {
		// Order is kept, and one malformed value fails the whole list.
		ListTypeValue[] list = new ListTypeValue[array.length()];
		
		for (int i = 0; i < array.length(); i++)
			list[i] = new ListTypeValue(array.getJsonObject(i));
		
		return list;
	}
}
