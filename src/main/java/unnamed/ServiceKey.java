package unnamed;

/**
 * This class abstracts the key used for encrypting service fields at client
 * side.
 */
public final class ServiceKey {
    /**
     * Service name this key relates to.
     */
    public String serviceName;
    /**
     * Cryptographic algorithm to be used.
     */
    private String cryptoAlgorithm;
    /**
     * Key format.
     */
    private String keyFormat;
    /**
     * Base64 encoded public key
     */
    public String publicKey;
    /**
     * Timestamp until which the key is valid.
     */
    public long validTillTimestamp;
    
    /**
     * Constructs ServiceKey object.
     * @param json the JSON Object representing the ServiceKey
     */
    public ServiceKey(JsonObject json) throws JsonException {
        // cryptoAlgorithm and publicKey are required. serviceName and keyFormat default to null,
        // and validTillTimestamp defaults to 0.
        this.serviceName = json.optString("serviceName", null);
        this.cryptoAlgorithm = json.getString("cryptoAlgorithm");
        this.keyFormat = json.optString("keyFormat", null);
        this.publicKey = json.getString("publicKey");
        this.validTillTimestamp = json.optLong("validTillTimestamp", 0);
    }

    /**
     * Saves ServiceKey object to JSON object.
     * @return JSON presentation of this object
     */
    public final JsonObject toJson() {
        try {
            // Fields are written under the same keys the constructor reads. Any JsonException
            // returns null instead.
            JsonObject json = new JsonObject();
            json.put("serviceName", this.serviceName);
            json.put("cryptoAlgorithm", this.cryptoAlgorithm);
            json.put("keyFormat", this.keyFormat);
            json.put("publicKey", this.publicKey);
            json.putLong("validTillTimestamp", this.validTillTimestamp);
            return json;
        } catch (JsonException e) {
        }
        return null;
    }
}
