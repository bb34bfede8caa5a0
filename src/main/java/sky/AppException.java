package sky;

import unnamed.BaseScreen;

/**
 * The application's checked exception. It carries a message key (looked up in Strings when the
 * error is reported) or a ready message, optional details that replace the key's text, the screen
 * to return to after the message, a debug flag and a location tag for the log. A server error may
 * also carry its own display message and window name.
 */
public final class AppException extends Exception
{
    private String key;
    private String details;
    private String defaultMessage;
    private String titleKey;
    private BaseScreen next;
    private boolean debug;
    private String location;
    private Throwable nested;

    /**
     * A ready message (not a key) with the screen to return to.
     */
    public AppException(String message, BaseScreen next)
    {
        super(message);
        this.defaultMessage = message;
        this.next = next;
    }

    public AppException(String key, boolean debug, String location)
    {
        this(key, null, null, null, debug, null, null, location);
    }

    public AppException(String key, Throwable nested, boolean debug, String location)
    {
        this(key, nested, null, null, debug, null, null, location);
    }

    public AppException(String key, String details, boolean debug, String location)
    {
        this(key, null, details, null, debug, null, null, location);
    }

    public AppException(String key, BaseScreen next, boolean debug, String location)
    {
        this(key, null, null, next, debug, null, null, location);
    }

    public AppException(String key, Throwable nested, BaseScreen next, boolean debug, String location)
    {
        this(key, nested, null, next, debug, null, null, location);
    }

    public AppException(String key, String details, BaseScreen next, boolean debug, String location)
    {
        this(key, null, details, next, debug, null, null, location);
    }

    /**
     * A server error: the display message becomes the default message and the window name the
     * title.
     */
    public AppException(String key, String details, BaseScreen next, boolean debug,
            String displayMessage, String windowName, String location)
    {
        this(key, null, details, next, debug, displayMessage, windowName, location);
    }

    private AppException(String key, Throwable nested, String details, BaseScreen next, boolean debug,
            String displayMessage, String windowName, String location)
    {
        super(key);
        this.key = key;
        this.nested = nested;
        this.details = details;
        this.next = next;
        this.debug = debug;
        this.defaultMessage = displayMessage;
        this.titleKey = windowName;
        this.location = location;
    }

    /**
     * The message key, or the server error code; null when the exception carries a ready message.
     */
    public final String getKey()
    {
        return key;
    }

    public final String getDetails()
    {
        return details;
    }

    public final String getTitleKey()
    {
        return titleKey;
    }

    public final String getDefaultMessage()
    {
        return defaultMessage;
    }

    /**
     * The screen shown after the message; null when none was given.
     */
    public final BaseScreen getReturnScreen()
    {
        return next;
    }

    public final void setReturnScreen(BaseScreen next)
    {
        this.next = next;
    }

    public final boolean getDebug()
    {
        return debug;
    }

    /**
     * The last constructor argument: the location tag, or for CAPTCHA_REQUIRED_MSG the captcha
     * parameter.
     */
    public final String getLocation()
    {
        return location;
    }

    public final Throwable getNestedException()
    {
        return nested;
    }
}
