package unnamed;

import java.io.IOException;

import javax.microedition.pki.CertificateException;

import sky.AppException;

/**
 * This class implements the task itself and runs in a background to prevent blocking a user
 * interface thread.
 */     
final class TaskRunnable implements Runnable {
    /** 
     * Related task.
     */
    private final ScreenTask task;

    /**
     * Creates the runnable for the given task.
     * @param task
     */
    TaskRunnable(ScreenTask task) {
        this.task = task;
    }

    /**
     * Executes the task. Catches all exceptions and reports them
     * unless the task has been cancelled.
     */
    public final void run() {
        // Failures of the waiting screen are swallowed, so the task still runs.
        if (this.task.retryable) {
        	try {
	            this.task.showWaitingScreen();
	            this.task.display.show();
        	} catch (Throwable t) {
        		// the task is executed even if the waiting screen fails
        	}
        }
        try {
            this.task.execute();
        } catch (AppException e) {
            // Every catch branch drops the error once the task is cancelled, because finish has
            // already moved the user on.
            if (this.task.cancelled) {
                return;
            }
            // Certificate errors that the reporter recognises get their own message, with no
            // return screen.
            if (e.getNestedException() instanceof CertificateException
                    && ErrorReporter.isCertificateError(e.getNestedException())) {
                ScreenTask.errorHandler.report(new AppException("errorInvalidDateException", (BaseScreen) null, false, "CT:2"), true);
                return;
            }
            // An error without a return screen goes back to the task's parent screen.
            if (e.getReturnScreen() == null) {
                e.setReturnScreen(ScreenTask.getParentScreen(this.task));
            }
            ScreenTask.errorHandler.report(e);
        } catch (SecurityException se) {
            if (this.task.cancelled) {
                return;
            }
            ScreenTask.errorHandler.report(new AppException("errorAPINotAccessible", se, false,
                    new StringBuffer().append(getClass().getName()).append(":1").toString()), true);
        } catch (IOException ioe) {
            if (this.task.cancelled) {
                return;
            }
            AppException error = new AppException("errorIOException", ioe, true,
                    new StringBuffer().append(getClass().getName()).append(":2").toString());
            // I/O errors always return to the welcome form.
            error.setReturnScreen(new WelcomeForm());
            ScreenTask.errorHandler.report(error);
        } catch (Throwable t) {
            if (this.task.cancelled) {
                return;
            }
            ScreenTask.errorHandler.report(new AppException("errorUnexpected", t, ScreenTask.getParentScreen(this.task), true, "CT:3"));
        }
    }
}
