package unnamed;

/**
 * Receives values entered elsewhere, as an input mode or as text.
 */
public interface ValueListener {
    /**
     * Receives the editor's input mode.
     */
    void acceptInputMode(final int inputMode);

    /**
     * Receives a text value.
     */
    void acceptText(String value);
}
