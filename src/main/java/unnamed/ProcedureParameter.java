package unnamed;

/**
 * This class describes parameters to invoke a procedure.
 */
public final class ProcedureParameter {

    /**
     * Hidden construction prevents the class from creation without
     * initialisation.
     */
    private ProcedureParameter(JsonObject json) throws JsonException {
        // This only checks the input. name and setByApplication are required, and displayName and
        // parameterType are read only when present. Nothing is stored.
        json.getString("name");
        json.getBoolean("setByApplication");
        if (json.has("displayName")) {
            json.getString("displayName");
        }
        if (json.has("parameterType")) {
            json.getString("parameterType");
        }
    }

    /**
     * Converts a list of procedure parameters in JSON format to
     * ProcedureParameter array.
     */
    public static ProcedureParameter[] parseList(JsonArray array)
			throws JsonException {
		// The elements hold no data, so the result carries only the count.
		ProcedureParameter[] list = new ProcedureParameter[array.length()];
		
		for (int i = 0; i < array.length(); i++)
			list[i] = new ProcedureParameter(array.getJsonObject(i));
		
		return list;
	}
}
