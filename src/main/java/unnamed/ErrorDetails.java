/*
 * Holds one error parameter, given directly or taken as the first entry of a JSON errorParameters
 * array.
 */
package unnamed;

public final class ErrorDetails {
	private String parameter;

	public ErrorDetails(String param) {
		parameter = param;
	}

	public ErrorDetails(JsonObject details) throws JsonException {
		parameter = details.getJsonArray("errorParameters").getString(0);
	}
	
	public final String getParameter() {
		return parameter;
	}
}
