package unnamed;

/**
 * This class implements the timeout watcher that might terminate the task
 * if it is blocked too long.
 */     
final class TimeoutWatcher extends Thread {
    /** 
     * Related task.
     */
    private final ScreenTask task;
    
    /**
     * Creates the watcher for the given task.
     * @param task
     */
    TimeoutWatcher(ScreenTask task) {
        this.task = task;
    }
    
    /**
     * This thread waits until the task finishes or its waiting time expires and calls
     * methods of the ScreenTask class to finalise the task.
     */
    public final void run() {
        final int TIMEOUT = 60;
        int t;
        // This polls once per second for at most 61 rounds, with t running from 0 to 60, or until
        // the worker ends. Interrupts are ignored, and checkTimeout decides the outcome.
        for (t = 0; this.task.worker.isAlive() && t <= TIMEOUT; t++) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        task.checkTimeout();
    }
}
