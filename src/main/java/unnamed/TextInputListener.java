package unnamed;

/**
 * Listens for text editing events.
 */
public interface TextInputListener
{
    /**
     * Called when the text has changed.
     */
    void onTextAccepted();

    /**
     * Called once the text has stopped changing for a while, or after it was confirmed in the text box.
     */
    void onTextCancelled();
}
