package unnamed;

/**
 * Reads JSON text one character at a time for {@link JsonObject} and {@link JsonArray}. It can
 * step back one character, which the parsers use to look ahead.
 *
 */
public final class JsonTokener {

    /**
     * The index of the next character.
     */
    private int index;

    /**
     * The source string being tokenized.
     */
    private String source;

    /**
     * Construct a JsonTokener from a string.
     *
     * @param s     A source string.
     */
    public JsonTokener(String s) {
        this.index = 0;
        this.source = s;
    }

    /**
     * Back up one character, so the next call to next() returns it again. At the start of the
     * text this does nothing.
     */
    public final void back() {
        if (this.index > 0) {
            this.index -= 1;
        }
    }

    /**
     * Get the next character in the source string.
     *
     * @return The next character, or 0 if past the end of the source string.
     */
    public final char next() {
        if (this.index < this.source.length()) {
            char c = this.source.charAt(this.index);
            this.index += 1;
            return c;
        }
        return 0;
    }

    /**
     * Get the next n characters.
     *
     * @param n     The number of characters to take.
     * @return      A string of n characters.
     * @throws JsonException if fewer than n characters remain.
     */
    private String next(int n) throws JsonException {
        int i = this.index;
        int j = i + n;
        if (j > this.source.length()) {
            throw syntaxError("Substring bounds error");
        }
        this.index += n;
        return this.source.substring(i, j);
    }

    /**
     * Get the next char in the string, skipping whitespace (every character up to and including
     * the space).
     *
     * @return  A character, or 0 if there are no more characters.
     */
    public final char nextClean() {
        for (;;) {
            char c = next();
            if (c == 0 || c > ' ') {
                return c;
            }
        }
    }

    /**
     * Return the characters up to the next close quote character. Backslash processing is done.
     * A line break or the end of the text before the quote is an error.
     *
     * @param quote The quoting character, either <code>"</code> or <code>'</code>.
     * @return      A String.
     * @throws JsonException Unterminated string.
     */
    private String nextString(char quote) throws JsonException {
        char c;
        StringBuffer sb = new StringBuffer();
        for (;;) {
            c = next();
            switch (c) {
            case 0:
            case '\n':
            case '\r':
                throw syntaxError("Unterminated string");
            case '\\':
                c = next();
                switch (c) {
                case 'b':
                    sb.append('\b');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 'u':
                    try {
                        sb.append((char) Integer.parseInt(next(4), 16));
                    } catch (NumberFormatException e) {
                        throw syntaxError("Illegal escape.");
                    }
                    break;
                case '"':
                case '\'':
                case '\\':
                case '/':
                    sb.append(c);
                    break;
                default:
                    throw syntaxError("Illegal escape.");
                }
                break;
            default:
                if (c == quote) {
                    return sb.toString();
                }
                sb.append(c);
            }
        }
    }

    /**
     * Get the next value: a quoted string, a JsonObject, a JsonArray, a Boolean, an Integer, a
     * Long, a Double, {@link JsonObject#NULL}, or an unquoted word as a String.
     *
     * @return An object.
     * @throws JsonException If syntax error.
     */
    public final Object nextValue() throws JsonException {
        char c = nextClean();
        String s;

        switch (c) {
            case '"':
            case '\'':
                return nextString(c);
            case '{':
                back();
                return new JsonObject(this);
            case '[':
                back();
                return new JsonArray(this);
        }

        // An unquoted text runs until a delimiter or whitespace.
        StringBuffer sb = new StringBuffer();
        while (c >= ' ' && ",:]}/\\\"[{;=#".indexOf(c) < 0) {
            sb.append(c);
            c = next();
        }
        back();

        s = sb.toString().trim();
        if (s.length() == 0) {
            throw syntaxError("Missing value");
        }
        return stringToValue(s);
    }

    /**
     * Turns an unquoted word into true, false, NULL or a number. Whole numbers that fit an int
     * become Integer, larger ones Long; numbers with a fraction or exponent become Double. Any
     * other word is returned as the String itself.
     */
    private static Object stringToValue(String s) {
        if (s.equals("true")) {
            return new Boolean(true);
        }
        if (s.equals("false")) {
            return new Boolean(false);
        }
        if (s.equals("null")) {
            return JsonObject.NULL;
        }
        char b = s.charAt(0);
        if ((b >= '0' && b <= '9') || b == '-') {
            try {
                if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                    return Double.valueOf(s);
                }
                long l = Long.parseLong(s);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return new Integer((int) l);
                }
                return new Long(l);
            } catch (NumberFormatException e) {
                // not a number, kept as a string
            }
        }
        return s;
    }

    /**
     * Make a JsonException to signal a syntax error.
     *
     * @param message The error message.
     * @return  A JsonException object, suitable for throwing
     */
    public final JsonException syntaxError(String message) {
        return new JsonException(message + toString());
    }

    /**
     * Make a printable string of this JsonTokener.
     *
     * @return " at character [this.index] of [this.source]"
     */
    public final String toString() {
        return " at character " + this.index + " of " + this.source;
    }
}
