/*
 * Shows an application error to the user in a message form, then logs its key, debug data,
 * location, message, return screen and cause on one line. The single instance reads its texts from
 * the Strings store passed to setStore. That call must therefore come before any report that needs
 * a store lookup.
 */
package unnamed;

import sky.AppException;
import sky.Logger;
import sky.Strings;

/**
 * Singleton that shows application errors to the user and logs them.
 */
public final class ErrorReporter {

    private Strings store;

    private static Logger log = Logger.getInstance();

    private static ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public static void setStore(final Strings store) {
        instance.store = store;
    }

    public final void report(final AppException e) {
        report(e, false);
    }

    /**
     * Shows an AppException.
     */
    public final void report(final AppException e, final boolean autoExit) {
        String str;
        // The message text is chosen in order: non-empty details first, then the store text for
        // the key, then the exception's default message.
        if (e.getDetails() != null && e.getDetails().length() > 0) {
            str = e.getDetails();
        } else {
            if (e.getKey() != null) {
                str = store.getString(e.getKey());
            } else {
                str = e.getDefaultMessage();
            }
        }
        String title;
        if (e.getTitleKey() != null && e.getTitleKey().length() > 0) {
            // A non-empty title key is shown as the title text itself; only the fallback title
            // "error" is looked up in the store.
            title = e.getTitleKey();
        } else {
            title = store.getString("error");
        }
        final MessageForm mf = new MessageForm(title, str, e.getReturnScreen(), e);
        mf.setAutoExit(autoExit);
        mf.show();

        log.log(e.getKey() + ",DEBUG:" + e.getDebug() + ",LOCATION:" + e.getLocation() + ",MESSAGE:" + e.getMessage() + ",NEXT:" + e.getReturnScreen() + ",CAUSE:" + e.getNestedException());
    }

    public static boolean isCertificateError(final Throwable e) {
        // The result depends only on the message text: a message containing "is expired" or "not
        // yet valid" gives true, and a null message gives false.
        if (e.getMessage() != null && (e.getMessage().indexOf("is expired") >= 0 || e.getMessage().indexOf("not yet valid") >= 0)) {
            return true;
        } else {
            return false;
        }
    }

}
