package unnamed;

import sky.AppConfig;
import sky.AppException;
import sky.Starter;
import sky.Strings;

/**
 * ScreenTask is the parent class for tasks that run in the background.
 * The task runs in a worker thread that is watched by a timeout thread.
 */

public abstract class ScreenTask {
    /** 
     * Thread of the task.
     */
    protected Thread worker;
    /** 
     * Monitor thread.
     */
    private Thread watchdog;
    /** 
     * Screen to display while running the task.
     */
    protected WaitingScreen display;
    /** 
     * Controller of the application.
     */
    protected ServerSession controller;
    /** 
     * Cancel flag.
     */
    protected volatile boolean cancelled;
    /** 
     * Screen to return after the task is finished.
     */
    private BaseScreen screen;
    /**
     * Session object to be used by tasks.
     */
    protected static AppConfig session = AppConfig.getInstance();
    /**
     * Resource object to get strings from.
     */
    protected static Strings resources = Strings.getInstance();
    /**
     * Error reporter object to use by task to signal about errors.
     */
    protected static ErrorReporter errorHandler = ErrorReporter.getInstance();
    
    /** 
     * Whether the waiting screen is shown before execute() runs.
     */
    protected boolean retryable;
    
    /**
     * Sets up some fields.
     * @param controller
     * @param parentScreen
     * @param retryable whether the waiting screen is shown before execution
     */
    public ScreenTask(ServerSession controller, BaseScreen parentScreen, boolean retryable) {
        // The waiting screen is always built over the parent screen, even when retryable is false
        // and it is never shown.
        this.display = new WaitingScreen(parentScreen);
        this.controller = controller;
        this.screen = parentScreen;
        this.retryable = retryable;
    }

    /**
     * Implementation of the execution method.
     */
    protected abstract void execute() throws AppException, java.io.IOException;
    
    /**
     * Starts the worker thread and the timeout watcher.
     */
    public final void startWorkers() {
        // The watchdog reads worker, so worker must be assigned before either thread starts.
        this.worker = new Thread(new TaskRunnable(this));
        this.watchdog = new TimeoutWatcher(this);
        this.worker.start();
        this.watchdog.start();
    }

    /**
     * Cancels the task and shows the parent screen, or exits when there is none.
     */
    public final void finish() {
        // The flag is set before switching screens. The worker then sees the cancel and neither
        // reports its errors nor shows its next screen.
        cancelled = true;
        if (this.screen != null) {
            this.screen.show();
        } else {
            // Without a parent screen, cancelling ends the application.
            Starter.current.notifyDestroyed();
        }
    }

    /**
     * Checks whether the task has been cancelled.
     */
    public final boolean isCancelled() {
        return this.cancelled;
    }
    
    /**
     * Returns screen which is related with task.
     */
    public final BaseScreen getScreen() {
        return this.screen;
    }

    /**
     * Finishes the task and reports a timeout if the worker is still running.
     */
    protected void checkTimeout() {
        // Only a worker that is still running counts as a timeout. The task is cancelled before
        // the report, so the worker's own later errors are dropped.
        if (this.worker.isAlive()) {
            finish();
            errorHandler.report(new AppException("errorTimeout", this.screen, false, ""), true);
        }
    }

    /**
     * Describes a screen to display while running the task.
     */
    protected void showWaitingScreen() {
    }
    
    /**
     * Sets the retryable flag; the argument is ignored.
     * @param retryable
     */
    public final void enableRetry(boolean retryable) {
        this.retryable = true;
    }
    
    /**
     * Returns the parent screen of the given task.
     * @param task
     * @return the parent screen
     */
    static BaseScreen getParentScreen(ScreenTask task) {
        if (task.screen != null) {
            return task.screen;
        }
        return null;
    }
}
