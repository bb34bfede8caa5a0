package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Detects which key code layout the device uses and translates key codes
 * accordingly.
 */
public final class KeyMapper {

    /** Flag to be set if mode A is found to be active. */
    private static boolean keyModeA = false;
    /** Flag to be set if mode B is found to be active. */
    private static boolean keyModeB = false;
    /** Flag to be set if mode C is found to be active. */
    private static boolean keyModeC = false;
    /** Flag to be set if mode D is found to be active. */
    private static boolean keyModeD = false;

    /**
     * Maps the arrow/select key codes (-1 to -5) and the number keys 2, 4, 5, 6
     * and 8 to game actions. The codes -6 to -8 are passed through, every other
     * key gives 0.
     */
    public static int normalizeKeyCode(final int keyCode) {
        int normalizedCode;

        switch(keyCode) {

            case -8               : normalizedCode = -8; break;

            case -7               : normalizedCode = -7; break;

            case -6               : normalizedCode = -6; break;

            case -5               :
            case Canvas.KEY_NUM5  : normalizedCode = Canvas.FIRE; break;

            case -4               :
            case Canvas.KEY_NUM6  : normalizedCode = Canvas.RIGHT; break;

            case -3               :
            case Canvas.KEY_NUM4  : normalizedCode = Canvas.LEFT; break;

            case -2               :
            case Canvas.KEY_NUM8  : normalizedCode = Canvas.DOWN; break;

            case -1               :
            case Canvas.KEY_NUM2  : normalizedCode = Canvas.UP; break;

            default               : normalizedCode = 0; break;
        }

        return normalizedCode;
    }

    /**
     * Translates the key codes of the detected key mode into the common
     * negative key codes; any other value is returned unchanged.
     */
    public static int remapKeyCode(final int value) {

        // Priority is B, A, D, C. Mode B matches on the absolute value, so both signs of a code
        // map the same way.
        if(keyModeB) {

            switch(Math.abs(value)) {
                case 1  : return -1;
                case 2  : return -3;
                case 5  : return -4;
                case 6  : return -2;
                case 20 : return -5;
                case 21 : return -6;
                case 22 : return -7;
            }
        } else if(keyModeA) {

            // The two soft keys are swapped.
            switch(value) {
                case -7 : return -6;
                case -6 : return -7;
            }
        } else if(keyModeD) {

            switch(value) {
                case -62 : return -4;
                case -61 : return -3;
                case -60 : return -2;
                case -59 : return -1;
                case -26 : return -5;
                case -4  : return -7;
                case -1  : return -6;
            }
        } else if(keyModeC) {

            switch(value) {
                case -204 : return -8;
                case -203 : return -7;
                case -202 : return -6;
            }
        }


        return value;
    }

    /**
     * Probes the device's key codes to find out which key mode is active.
     */
    public static void probeKeySupport(final int width, final int height) {
        Canvas canvas = new BlankCanvas();

        if(width == 128 && height == 142) {
            keyModeA = true;
        }

        try {
            if(canvas.getGameAction(-6) == Canvas.DOWN) {
                keyModeB = true;
            }
        } catch(final Throwable ignoreIfInvalid) {}

        try {
            if(canvas.getGameAction(6) == Canvas.DOWN) {
                keyModeB = true;
            }
        } catch(final Throwable ignoreIfInvalid) {}

        try {
            if(!keyModeA && !keyModeB &&
                    canvas.getGameAction(-60) == Canvas.DOWN) {
                keyModeD = true;
            }
        } catch(final Throwable ignoreIfInvalid) {}

        try {
            if(!keyModeA && !keyModeB && !keyModeD &&
                    canvas.getGameAction(-202) == Canvas.GAME_A && canvas.getGameAction(-203) == Canvas.GAME_B) {
                keyModeC = true;
            }
        } catch(final Throwable ignoreIfInvalid) {}
    }

}
