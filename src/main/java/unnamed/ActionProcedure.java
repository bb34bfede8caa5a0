package unnamed;

/**
 * This class describes a procedure associated with a payment request.
 */
public final class ActionProcedure {

    /**
     * Constructs an ActionProcedure object.
     * @param json the JSON Object representing the ActionProcedure
     */
    public ActionProcedure(JsonObject json) throws JsonException {
        // These keys are read only for the check. Nothing is stored.
        json.getString("actionDisplayName");
        json.getString("procedureName");
        ProcedureParameter.parseList(json.getJsonArray("parameters"));
    }
}
