package unnamed;

import java.util.Vector;

/**
 * An ordered sequence of values. Values may be any mix of {@link JsonArray JsonArrays},
 * {@link JsonObject JsonObjects}, numbers, booleans, strings, or {@link JsonObject#NULL}.
 *
 */
public final class JsonArray {

    /**
     * The Vector where the JsonArray's values are kept.
     */
    private Vector list;

    /**
     * Construct an empty JsonArray.
     */
    public JsonArray() {
        list = new Vector();
    }

    /**
     * Construct a JsonArray from a JsonTokener.
     *
     * @param tokener A JsonTokener
     * @throws JsonException If there is a syntax error.
     */
    public JsonArray(JsonTokener tokener) throws JsonException {
        this();
        if (tokener.nextClean() != '[') {
            throw tokener.syntaxError("A JSONArray text must start with '['");
        }
        if (tokener.nextClean() == ']') {
            return;
        }
        tokener.back();
        for (;;) {
            // An empty place between two separators is a JSON null.
            if (tokener.nextClean() == ',') {
                tokener.back();
                list.addElement(JsonObject.NULL);
            } else {
                tokener.back();
                list.addElement(tokener.nextValue());
            }
            switch (tokener.nextClean()) {
            case ';':
            case ',':
                // A separator directly before ']' is accepted, as in [1,2,].
                if (tokener.nextClean() == ']') {
                    return;
                }
                tokener.back();
                break;
            case ']':
                return;
            default:
                throw tokener.syntaxError("Expected a ',' or ']'");
            }
        }
    }

    /**
     * Construct a JsonArray from a source JSON text.
     *
     * @param string A string that begins with <code>[</code>&nbsp;<small>(left bracket)</small>
     *  and ends with <code>]</code>&nbsp;<small>(right bracket)</small>.
     * @throws JsonException If there is a syntax error.
     */
    public JsonArray(String string) throws JsonException {
        this(new JsonTokener(string));
    }

    /**
     * Get the object value associated with an index.
     *
     * @param index The index must be between 0 and length() - 1.
     * @return An object value.
     * @throws JsonException If there is no value for the index.
     */
    private Object get(int index) throws JsonException {
        if (index < 0 || index >= list.size()) {
            throw new JsonException("JSONArray[" + index + "] not found.");
        }
        return list.elementAt(index);
    }

    /**
     * Get the JsonObject associated with an index.
     *
     * @param index The index must be between 0 and length() - 1.
     * @return A JsonObject value.
     * @throws JsonException If there is no value for the index or if the value is not a
     *  JsonObject
     */
    public final JsonObject getJsonObject(int index) throws JsonException {
        Object o = get(index);
        if (o instanceof JsonObject) {
            return (JsonObject) o;
        }
        throw new JsonException("JSONArray[" + index + "] is not a JSONObject.");
    }

    /**
     * Get the string associated with an index. Any value is converted with toString, as
     * JsonObject.getString does.
     *
     * @param index The index must be between 0 and length() - 1.
     * @return A string value.
     * @throws JsonException If there is no value for the index.
     */
    public final String getString(int index) throws JsonException {
        return get(index).toString();
    }

    /**
     * Get the number of elements in the JsonArray.
     *
     * @return The length (or size).
     */
    public final int length() {
        return list.size();
    }

    /**
     * Append a value at the end of the array.
     *
     * @param value An object value. It should be of one of these types: JsonString, JsonArray,
     *  JsonObject, Boolean, Integer, Long, String, or JsonObject.NULL.
     * @return this.
     */
    public final JsonArray add(Object value) {
        list.addElement(value);
        return this;
    }

    /**
     * Make a JSON text of this JsonArray. For compactness, no whitespace is added. If a value
     * cannot be written, null is returned instead.
     *
     * @return a printable, displayable, transmittable representation of the array.
     */
    public final String toString() {
        try {
            StringBuffer sb = new StringBuffer("[");
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(JsonObject.valueToJson(list.elementAt(i)));
            }
            sb.append(']');
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
