/*
 * Pairs a contact's id and name parsed from JSON; a missing id becomes an empty string, but a
 * missing name throws an Error.
 */
package unnamed;

public final class Contact2 {
	private String skyCashId;
	private String name;

	/**
	 * Leaves both fields null, so toString gives "null null".
	 */
	public Contact2() {
		super();
	}

	public Contact2(JsonObject contact) {
		try {
			skyCashId = contact.optString("skycashID", "");
			name = contact.getString("name");
		} catch (JsonException e) {
			throw new Error(e.toString());
		}
	}

	public final String getSkyCashId() {
		return skyCashId;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final String toString() {
		return skyCashId + " " + name;
	}
}
