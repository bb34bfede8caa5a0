package unnamed;

/**
 * Unchecked failure to open a data source.
 */
public class SourceException extends RuntimeException
{
    SourceException(String message, Throwable cause)
    {
        super(message);
    }
}
