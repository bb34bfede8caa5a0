package unnamed;

/**
 * A checked exception thrown by the JSON classes.
 *
 */
public final class JsonException extends Exception {
	
	public JsonException(String message) {
        super(message);
    }

	/**
	 * Only the cause's message is copied; the cause is not chained, and a null cause throws
	 * NullPointerException here.
	 */
	public JsonException(Throwable cause) {
		super(cause.getMessage());
   }
}
