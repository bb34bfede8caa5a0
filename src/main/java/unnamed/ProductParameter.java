package unnamed;

/**
 * This class describes product parameters.
 * There are many different prameter types and each type has its own attributes.
 * Parameter set may also contain parameters of the type "Info".
 * Although this types does not have value, it can be used as an information to
 * subscriber.
 */
public final class ProductParameter {
    /** 
     * Parameter type.
     */
    public String type;

    /** 
     * Product parameter name to display for the user.
     */
    public String displayName;

    /** 
     * Parameter prefix code.
     */
    public String prefixCode;

    /** 
     * Current value of the field.
     */
    public String currentValue;

    /** 
     * Order to cache this parameter.
     */
    public boolean cache;

    /** 
     * Minimum characters in the field.
     */
    public int minLength;

    /** 
     * Maximum characters in the field.
     */
    public int maxLength;

    /** 
     * True to disallow white characters.
     */
    public boolean noWhiteChars;

    /**
     * Index of the value selected in a list field.
     */
    public int selectedIndex;
    /** 
     * Base type to process.
     */
    public String baseType;

    /** 
     * List of parameter values.
     */
    public ListTypeValue[] listValues;

    /** 
     * List of parameter's display items.
     */
    public DisplayItem[] displayItems;

    /** 
     * Key ID of a cipher key used to cipher a parameter.
     */
    public String cipherKeyId;

    /** 
     * Whether the parameter is optional.
     */
	public boolean optional;

    /**
     * Hidden construction prevents the class from creation without
     * initialisation.
     * @param json the JSON Object representing the product parameter
     */
    private ProductParameter(JsonObject json) throws JsonException {
        // Only type and cache are required. Every other field falls back to null, empty or a
        // default.
        if (json.has("displayName")) {
            this.displayName = json.getString("displayName");
        }
        // The prefix defaults to empty, so the query then gets just a space and the value.
        this.prefixCode = json.optString("prefixCodeForCMessage", "");
        this.type = json.getString("type");
        this.cache = json.getBoolean("cache");
        if (json.has("currentValue")) {
            this.currentValue = json.getString("currentValue");
        }
        if (json.has("listTypeValues")) {
            this.listValues = ListTypeValue.parseList(json.getJsonArray("listTypeValues"));
        }
        if (json.has("displayItems")) {
            this.displayItems = DisplayItem.parseList(json.getJsonArray("displayItems"));
        }
        this.optional= json.optBooleanFalse("optional");

        // Lengths default to 1..50, and textArea widens the maximum to 80. A suffix in the type
        // can override both.
        this.minLength = 1;
        this.maxLength = 50;

        if ("textArea".equals(this.type)) {
            this.maxLength = 80;
        }

        // The type may carry lengths after underscores. "name_5" gives baseType "name" with min
        // and max 5, and "name_2_10" gives min 2 and max 10. A part that is not a number keeps its
        // default. Four or more parts leave baseType null.
        String[] param = TextUtil.split(this.type, "_");
        if (param.length == 1) {
            this.baseType = this.type;
        } else if (param.length == 2) {
            this.baseType = param[0];
            try {
                this.minLength = Integer.parseInt(param[1]);
                this.maxLength = Integer.parseInt(param[1]);
            } catch (Throwable t) {
                // keep the default lengths
            }
        } else if (param.length == 3) {
            this.baseType = param[0];
            try {
                this.minLength = Integer.parseInt(param[1]);
            } catch (Throwable t) {
                // keep the default length
            }
            try {
                this.maxLength = Integer.parseInt(param[2]);
            } catch (Throwable t) {
                // keep the default length
            }
        }

        this.noWhiteChars = false;
        // This compares baseType, so a suffixed type such as "stringNoWhiteChars_8" also counts.
        if ("stringNoWhiteChars".equals(this.baseType)) {
            this.noWhiteChars = true;
        }
        
        // This compares the full type and runs after the suffix parsing, so a cardNumber type
        // always ends with lengths 13..16.
        if ("cardNumber".equals(this.type)) {
        	this.minLength = 13;
        	this.maxLength = 16;
        }
        // A null key id means the value is sent unciphered.
        this.cipherKeyId = json.optString("cipherKeyId", null);
    }

    /**
     * Creates a list of Product Parameter objects.
     * @param array the JSON Array to create Product Parameter objects from
     * @return the array of created Product Parameter objects
     */
    public static ProductParameter[] parseList(JsonArray array) throws JsonException {
        // Order is kept, and one bad element fails the whole list.
        ProductParameter[] list = new ProductParameter[array.length()];
        for (int i = 0; i < array.length(); i++) {
            list[i] = new ProductParameter(array.getJsonObject(i));
        }
        return list;
    }
}
