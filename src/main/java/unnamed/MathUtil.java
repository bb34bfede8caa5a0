package unnamed;

import java.util.Random;

/**
 * Small arithmetic helpers.
 */
public final class MathUtil {

    private static Random random = new Random();

    private MathUtil() {
    }

    /**
     * -1, 0 or 1 by the sign of the value.
     */
    public static int sign(int value) {
        if (value > 0) {
            return 1;
        }
        if (value < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * A random number from 0 to bound - 1.
     */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }
}
