package sky;

/**
 * Singleton debug log. Lines go to the standard output.
 */
public final class Logger
{
    private static Logger instance = new Logger();

    private Logger()
    {
    }

    public static Logger getInstance()
    {
        return instance;
    }

    public final void log(String message)
    {
        System.out.println(message);
    }
}
