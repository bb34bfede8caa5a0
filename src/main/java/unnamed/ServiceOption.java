package unnamed;

import sky.AppException;

/**
 * This class describes a service option.
 */
 
public final class ServiceOption {

    /** 
     * Option code.
     */
    public String optionCode;
    /** 
     * Displayable string describing the option.
     */
    public String displayName;

    /**
     * Constructs a ServiceOption object.
     * @param optionCode
     * @param displayName
     */
    public ServiceOption(String optionCode, String displayName) {
        this.optionCode = optionCode;
        this.displayName = displayName;
    }

    /**
     * Constructs a ServiceOption object from JSON object.
     * @param json the JSON object to create ServiceOption object from
     */
    public ServiceOption(JsonObject json) throws AppException {
        try {
            // Both keys are required. A JsonException becomes an AppException with code
            // errorBadlyFormatted, tagged with the class name plus ":1".
            this.optionCode = json.getString("optionCode");
            this.displayName = json.getString("displayName");
        } catch (JsonException e) {
            throw new AppException("errorBadlyFormatted", e, true, new StringBuffer(
                    this.getClass().getName()).append(":1").toString());
        }
    }

    /**
     * Saves ServiceOption object to JSON object.
     * @return the JSON object
     */
    public final JsonObject toJson() {
        // Any failure while building yields null instead of an exception, so callers must check
        // for null.
        try {
            JsonObject json = new JsonObject();
            json.put("optionCode", this.optionCode);
            json.put("displayName", this.displayName);
            return json;
        } catch (Throwable t) {
        }
        return null;
    }
}
