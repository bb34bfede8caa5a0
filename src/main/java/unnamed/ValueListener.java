package unnamed;

/**
 * Receives values entered elsewhere, either as a number or as text.
 */
public interface ValueListener {
    /**
     * Receives a numeric value.
     */
    void acceptCode(final int code);

    /**
     * Receives a text value.
     */
    void acceptText(String value);
}
