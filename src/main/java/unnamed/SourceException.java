package unnamed;

/**
 * Unchecked failure to open a data source; it keeps the cause.
 */
public class SourceException extends RuntimeException
{
    SourceException(String message, Throwable cause)
    {
        super(message);
        this.cause = cause;
    }

    public Throwable getCause()
    {
        return cause;
    }

    private final Throwable cause;
}
