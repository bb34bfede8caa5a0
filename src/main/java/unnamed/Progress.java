package unnamed;

/**
 * Progress markers placed along long operations. They have no effect in this version.
 */
public final class Progress {

    private Progress() {
    }

    public static void trace() {
    }

    public static void update() {
    }

    public static void step() {
    }

    public static void stop() {
    }

    public static void hide() {
    }
}
