package unnamed;

/**
 * General purpose class representing a key-value tuple.
 */
public final class KeyValue {
    /** 
     * Key.
     */
    public String key;
    /** 
     * Value.
     */
    public String value;

    /**
     * Creates KeyValue object.
     * @param key
     * @param value
     */
    public KeyValue(String key, String value) {
        // Both parts are stored as given, and either may be null.
        this.key = key;
        this.value = value;
    }
}
