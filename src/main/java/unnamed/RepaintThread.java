/*
 * Runs one of three jobs picked by mode. Mode 1 repaints the owner forever, sleeping frameDelay
 * between frames; mode 2 starts that loop through startRepaintThread; mode 3 clears the owner's
 * busy flag after 750 ms. Any exception, including interruption, ends the thread silently.
 */
package unnamed;

/**
 * Thread helper for MainCanvas.
 */
public final class RepaintThread extends Thread {
    public RepaintThread(MainCanvas canvas, int mode) {
        owner = canvas;
        running = false;
        this.mode = mode;
    }

    public final void run() {
        try {
            switch (mode) {
                case 1:
                    while (true) {
                        owner.repaint();
                        Thread.sleep(owner.frameDelay);
                    }
                case 2:
                    owner.startRepaintThread();
                    break;
                case 3:
                    sleep(750L);
                    owner.busy = false;
                    break;
            }
        } catch (Throwable ignored) {
        }
    }

    private final MainCanvas owner;
    private int mode;
    private boolean running = false;
}
