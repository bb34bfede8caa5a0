/*
 * Turns keypad presses into text by multi-tap: quick repeated presses of one digit key cycle
 * through that key's row of characters, each replacing the last. handleKey edits the text and
 * reports it and the input mode to the ValueListener. updateBlink must be called periodically: it
 * blinks the cursor, commits a pending character after a second and may swap a held letter for its
 * digit. Mode 1 gives lower case, 2 the table's upper case, 3 upper case until commitPendingKey
 * drops to 1, and 4 digits. capsLock and idleTimeout are static, so every editor shares them.
 */
package unnamed;

public final class MultiTapEditor {

    private int lastKey;
    private int cycleIndex;
    private long lastKeyTime = -1;
    /**
     * True while the last appended character can still be replaced by pressing the same key again.
     */
    private boolean keyPending = false;
    private ValueListener listener;
    private String text = "";
    private boolean cursorVisible;
    private int[][] keyTable;
    private int maxLength;
    private boolean numericMode = false;
    /**
     * Shared by all editors and set once any printable key other than a digit, '*' or '#' arrives;
     * after that, keys are appended as received rather than looked up in the tables.
     */
    private static boolean capsLock = false;
    private long blinkTime = 0;
    private boolean active;
    // Key that switches the input mode.
    private int primaryKey;
    // Key that types a space in alphabetic mode.
    private int secondaryKey;
    // Key that types the decimal point in numeric mode.
    private int decimalKey;
    /**
     * Indexed by key - '0', so row n lists the characters of key n in the order repeated presses
     * cycle through them.
     */
    private static int[][] alphaTable = new int[][]{
        {' ', '0'}, // 0
        {'.', '1', ',', '@', '-', ':', '(', ')', '[', ']', '%', '"', '\''}, // 1
        {'A', 'B', 'C', '2', '\u0104', '\u0106'}, // 2
        {'D', 'E', 'F', '3', '\u0118'}, // 3
        {'G', 'H', 'I', '4'}, // 4
        {'J', 'K', 'L', '5', '\u0141'}, // 5
        {'M', 'N', 'O', '6', '\u0143', '\u00d3'}, // 6
        {'P', 'Q', 'R', 'S', '7', '\u015a'}, // 7
        {'T', 'U', 'V', '8'}, // 8
        {'W', 'X', 'Y', 'Z', '9', '\u017b', '\u0179'}, // 9
        {' '}
    };
    private static int[][] numericTable = new int[][]{
        {'0'}, // 0
        {'1'}, // 1
        {'2'}, // 2
        {'3'}, // 3
        {'4'}, // 4
        {'5'}, // 5
        {'6'}, // 6
        {'7'}, // 7
        {'8'}, // 8
        {'9'}, // 9
        {'.'},
        {'-'}
    };
    /**
     * Deadline for swapping a pending letter for its digit: -1 means none is set, -2 means the
     * swap was already done for the current press.
     */
    private static long idleTimeout = -1;
    private int inputMode;
    private int modeFlags;

    public MultiTapEditor(ValueListener listener, int modeFlags, String text, int maxLength) {
        this.listener = listener;
        this.text = text;
        this.modeFlags = modeFlags;
        switch (DeviceProfile.getPlatform()) {
            case 2:
            case 3:
                primaryKey = '*';
                secondaryKey = '#';
                decimalKey = '#';
                break;
            case 6:
                primaryKey = '0';
                secondaryKey = '*';
                decimalKey = '#';
                break;
            default:
                primaryKey = '#';
                secondaryKey = '0';
                decimalKey = '#';
        }

        // Flags are tested in this order and the first match wins; 1 and 0x40 both start on
        // digits, but only 0x40 turns on numericMode with its decimal point and leading-zero
        // rules.
        if ((modeFlags & 1) > 0) {
            keyTable = numericTable;
            inputMode = 4;
        } else if ((modeFlags & 0x40) > 0) {
            keyTable = numericTable;
            inputMode = 4;
            numericMode = true;
        } else if ((modeFlags & 2) > 0) {
            keyTable = alphaTable;
            if ((modeFlags & 4) > 0) {
                inputMode = 1;
            } else if ((modeFlags & 0x20) > 0) {
                inputMode = 1;
            } else if ((modeFlags & 8) > 0) {
                inputMode = 2;
            } else {
                inputMode = 3;
            }
        }
        this.maxLength = maxLength;
        lastKeyTime = -1;
        cycleIndex = 0;
        cursorVisible = true;
        active = false;
    }

    public void setText(String str) {
        text = str;
    }

    public void setMaxLength(int maxLen) {
        maxLength = maxLen;
    }

    /**
     * Activation restarts the cursor blink and reports the current mode; deactivation reports mode
     * 0. Both clear the shared idleTimeout.
     */
    public void setActive(boolean on) {
        idleTimeout = -1;
        if (on) {
            active = true;
            cursorVisible = true;
            blinkTime = System.currentTimeMillis() + 650;
            listener.acceptInputMode(inputMode);
        } else {
            active = false;
            cursorVisible = false;
            listener.acceptInputMode(0);
        }
    }

    public boolean handleKey(int key) {

        if (!active) {
            return false;
        }

        idleTimeout = System.currentTimeMillis() + 750;

        boolean changed = false;
        cursorVisible = true;

        boolean digit = false;
        boolean symbol = false;

        if (key >= '0' && key <= '9') {
            digit = true;
        } else if (key >= ' ' && key != '*' && key != '#') {
            symbol = true;
            capsLock = true;
        }
        // When secondaryKey is '0' this remap is skipped, because key '0' already reaches the
        // space at the start of its row.
        if (key == secondaryKey && secondaryKey != '0' && keyTable == alphaTable) {
            key = ' ';
            symbol = true;
        }
        // Example: in numericMode with text "12", '#' becomes code '0' + 10, which indexes row 10
        // of numericTable and appends '.'. A second '#' is not remapped, since the text already
        // holds a point.
        if (key == decimalKey && keyTable == numericTable && numericMode && text.indexOf('.') < 0) {
            key = 10 + '0';
            digit = true;
        }

        if (digit || symbol) {

            // Example in mode 1: three quick presses of '2' give "a", then "b", then "c". The row
            // has six entries, so a seventh press wraps back to "a".
            if (keyPending && !symbol && lastKey == key && keyTable[key - 48].length > 1) {
                // Cycle through available characters.
                cycleIndex++;
                if (cycleIndex >= keyTable[key - 48].length) {
                    cycleIndex = 0;
                }
                text = text.substring(0, text.length() - 1);
            } else { // Either a different key or same but with single character.
                cycleIndex = 0;
                if (keyPending) {
                    // The finished character is committed before the new one is appended, so
                    // commitPendingKey judges the text without it.
                    commitPendingKey();
                    keyPending = false;
                    lastKeyTime = 0;
                }
            }
            // At maxLength nothing is appended, so no character is left pending to cycle or replace.
            boolean full = text.length() >= maxLength;
            if (keyTable == alphaTable && text.length() < maxLength) {
                if (symbol || capsLock) {
                    if (keyTable == alphaTable) {
                        if (key == ' ') {
                            text += ' ';
                        } else {
                            text = text + ((char) key);
                        }
                    }
                } else {
                    String newChar = String.valueOf((char) keyTable[key - 48][cycleIndex]);
                    // Mode 1 or flag 4 forces lower case, and mode 3 or flag 8 forces upper case;
                    // in mode 2 the table's upper-case letters are kept as they are.
                    if ((modeFlags & 4) > 0 || inputMode == 1) {
                        newChar = newChar.toLowerCase();
                    } else if ((modeFlags & 8) > 0 || inputMode == 3) {
                        newChar = newChar.toUpperCase();
                    }
                    text += newChar;
                }
            }
            if (keyTable == numericTable && text.length() < maxLength) {
                if (capsLock) {
                    if (key >= '0' && key <= '9') {
                        text = text + (char) key;
                    }
                } else {
                    text = text + (char) keyTable[key - 48][cycleIndex];
                }
            }
            // Example: "0" followed by '7' gives "07", which is trimmed to "7". "0." keeps its
            // zero, and an empty text becomes "0".
            if (numericMode) {
                if (text.length() == 0) {
                    text = "0";
                } else if (text.length() >= 2 && text.charAt(0) == '0' && text.charAt(1) != '.') {
                    // Drop a leading zero.
                    text = text.substring(1);
                }
            }
            listener.acceptText(text);
            lastKey = key;
            lastKeyTime = System.currentTimeMillis();
            keyPending = !full;
            changed = true;
            // After a space the cursor stays visible; otherwise it is hidden while the new
            // character is pending.
            if (text.endsWith(" ")) {
                cursorVisible = true;
            } else {
                cursorVisible = false;
            }
            blinkTime = System.currentTimeMillis() + 650;
        } else {
            if (key == -8 || key == -3 || key == 8) { // Backspace, clear
                cycleIndex = 0;
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                    if (numericMode && text.length() == 0) {
                        text = "0";
                    }
                    listener.acceptText(text);
                    changed = true;
                }
                commitPendingKey();
            }
            // With no flags the primary key cycles modes 3, 2, 4, 1 and back to 3; flag 4 toggles
            // between 1 and 4, and flag 8 between 2 and 4. While capsLock is set, mode 1 stays at
            // 1.
            if (key == primaryKey) {
                if ((modeFlags & 1) > 0 || (modeFlags & 0x40) > 0) {
                    // No change.
                } else if ((modeFlags & 4) > 0) {
                    if (inputMode == 1) {
                        inputMode = 4;
                        keyTable = numericTable;
                    } else {
                        inputMode = 1;
                        keyTable = alphaTable;
                    }
                } else if ((modeFlags & 8) > 0) {
                    if (inputMode == 2) {
                        inputMode = 4;
                        keyTable = numericTable;
                    } else {
                        inputMode = 2;
                        keyTable = alphaTable;
                    }
                } else if (inputMode == 3) {
                    inputMode = 2;
                    keyTable = alphaTable;
                } else if (inputMode == 2) {
                    inputMode = 4;
                    keyTable = numericTable;
                } else if (inputMode == 4) {
                    inputMode = 1;
                    keyTable = alphaTable;
                } else if (!capsLock) {
                    inputMode = 3;
                    keyTable = alphaTable;
                }
                listener.acceptInputMode(inputMode);
                changed = true;
            }
        }
        lastKey = key;
        return changed;
    }

    /**
     * Cancels the pending digit swap for every editor, since idleTimeout is static.
     */
    public static void resetIdleTimer() {
        idleTimeout = -1;
    }

    public void updateBlink() {

        if (!active) {
            return;
        }

        if (!keyPending && System.currentTimeMillis() > blinkTime) {
            cursorVisible = !cursorVisible;
            blinkTime = System.currentTimeMillis() + 650;
        }

        // One second after the last character key, the pending character is committed, so the same
        // key then starts a new character.
        if (lastKeyTime > 0 && System.currentTimeMillis() - lastKeyTime > 1000) {
            keyPending = false;
            lastKeyTime = 0;
            cursorVisible = true;
            blinkTime = System.currentTimeMillis() + 650;
            commitPendingKey();
        }

        // After a longer pause the last typed letter is replaced by its digit.
        if (idleTimeout > -1 && System.currentTimeMillis() > idleTimeout && keyPending && keyTable == alphaTable && lastKey >= '0' && lastKey <= '9') {
            // handleKey runs against the numeric table so the same key appends its digit where the
            // letter was removed. Because the block above clears keyPending after 1000 ms, this
            // fires only if updateBlink runs between the 750 ms deadline and that commit.
            keyTable = numericTable;

            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
            handleKey(lastKey);
            // handleKey pushed the deadline forward again, so -2 is needed to stop this swap
            // repeating for the same press.
            idleTimeout = -2;
            lastKeyTime = 0;
            keyPending = false;
            cursorVisible = false;
            blinkTime = System.currentTimeMillis() + 650;
            keyTable = alphaTable;
        }

    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Automatic capitals: mode 3 drops to 1 once the text is non-empty and does not end in ". ".
     * Mode 1 returns to 3 after ". " or on empty text, and with flag 0x10 after any trailing
     * space. Flags 4 and 0x20 keep mode 1.
     */
    private void commitPendingKey() {
        if (inputMode == 3 && !text.endsWith(". ") && text.length() > 0) {
            setInputMode(1);
        } else if (inputMode == 1 && (modeFlags & 4) == 0 && (modeFlags & 0x20) == 0) {
            if (text.endsWith(". ") || text.length() == 0) {
                setInputMode(3);
            } else if ((modeFlags & 0x10) > 0) {
                if (text.endsWith(" ")) {
                    setInputMode(3);
                }
            }
        }
    }

    private void setInputMode(int newMode) {
        inputMode = newMode;
        listener.acceptInputMode(inputMode);
    }

    public static void setCapsLock(boolean on) {
        capsLock = on;
    }

    public static boolean isCapsLock() {
        return capsLock;
    }
}
