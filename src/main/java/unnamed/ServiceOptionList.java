package unnamed;

import sky.AppException;

/**
 * This class constructs a list of service options.
 */
public final class ServiceOptionList {
    /** 
     * List containing service options.
     */
    public ServiceOption[] options;

    /**
     * Constructs a ServiceOptionList object.
     * @param array the JSON Array to create ServiceOpions list from
     */
    public ServiceOptionList(JsonArray array) throws AppException {
        try {
            // The array is sized up front. A malformed element is tagged CSTCO:2, while
            // AppExceptions from ServiceOption itself pass through unchanged.
            this.options = new ServiceOption[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.options[i] = new ServiceOption(array.getJsonObject(i));
            }
        } catch (JsonException e) {
            throw new AppException("errorBadlyFormatted", e, true, "CSTCO:2");
        }
    }

    /**
     * Saves ServiceOptionList object to JSON Array.
     * @return the JSON Array
     */
    public final JsonArray toJson() {
        // Any failure returns null. A null from an option's toJson is added as it is.
        try {
            JsonArray array = new JsonArray();
            for (int i = 0; i < this.options.length; i++) {
                array.add(this.options[i].toJson());
            }
            return array;
        } catch (Throwable t) {
        }
        return null;
    }
}
