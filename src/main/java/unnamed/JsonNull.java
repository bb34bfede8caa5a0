package unnamed;

/**
 * Sentinel value used by {@link JsonObject#NULL} to represent a literal
 * JSON {@code null}. It equals {@code null} and itself, and its
 * {@code toString} method returns {@code "null"}.
 *
 */
final class JsonNull {

	JsonNull() {
    }

	/**
	   * Indicates whether some other object is "equal to" this one.
	   * Only {@code null} and this instance are equal.
	   */
	  public final boolean equals(Object obj) {
		// Equality with null lets the value.equals(null) check in JsonObject recognise the
		// sentinel.
		if (obj == null || obj == this) {
			return true;
		}
		return false;
	}

    public final String toString() {
        return "null";
    }
}
