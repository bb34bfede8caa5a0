package unnamed;

/**
 * This interface defines a result listener for asynchronous tasks.
 */
public interface ResultListener {
    /**
     * Handles task result.
     * @param object task result
     * @param success success flag
     * @param errorMessage error message in case of failure
     */
    void onResult(Object object, boolean success, String errorMessage);
}
