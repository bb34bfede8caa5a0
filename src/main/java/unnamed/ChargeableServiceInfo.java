package unnamed;

import sky.AppException;

/**
 * This class presents the tree of services and products.
 */
public final class ChargeableServiceInfo {

    /** 
     * Service type.
     */
    public String serviceType;
    /** 
     * CategoryNode for building information tree.
     */
    public CategoryNode infoTree;


    /**
     * Constructs ChargeableServiceInfo object.
     * @param json the JSON Object to create ChargeableServiceInfo object from
     * @throws sky.AppException 
     */
    public ChargeableServiceInfo(JsonObject json) throws AppException {
        try {
            // supplierCode, displayName and skyCashId are read only for the check, and their
            // values are not kept. Only serviceType and the optional info tree are stored.
            json.getString("supplierCode");
            json.getString("displayName");
            this.serviceType = json.getString("serviceType");
            json.getString("skyCashId");
            if (json.has("infoNode")) {
                this.infoTree = new CategoryNode(json.getJsonObject("infoNode"));
            }
        } catch (JsonException e) {
            throw new AppException("errorBadlyFormatted", e, true, "ChargeableServicesInfoTree:2");
        }
    }
}
