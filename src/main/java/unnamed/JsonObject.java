package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A modifiable set of name/value mappings. Names are unique, non-null strings.
 * Values may be any mix of {@link JsonArray JSONArrays}, {@link JsonObject
 * JSONObjects}, numbers, booleans, strings, or {@link #NULL}.
 *
 * <p>Warning: Java collections use {@code null} to represent the absence of a
 * value. This API uses its own {@link #NULL} to represent a JSON null value.
 *
 */
public final class JsonObject {               
	
    /**
     * Hashtable for the object's properties
     */
	private Hashtable map;

    /**
     * Sentinel value representing a JSON null.
     */
    public static final Object NULL = new JsonNull();

    /**
     * A JSONObject is an unordered collection of name/value pairs. Its external
     * form is a string wrapped in curly braces with colons between the names
     * and values, and commas between the values and names. The internal form is
     * an object having {@code getString}, {@code getInt}, {@code getBoolean},
     * {@code getJsonObject}, {@code getJsonArray}, etc methods for fetching the
     * values.
     *
     * <p>The {@code put} methods adds values to the object. For example,
     *
     * <pre>
     *     myString = new JSONObject()
     *         .put("JSON", "Hello, World!").toString();</pre>
     *
     * produces the string <code>{"JSON":"Hello, World!"}</code>.
     *
     */
    public JsonObject() {
    	// Hashtable rejects null keys and values, so put and find check for null before touching
    	// this table.
    	map = new Hashtable();
    }


    /**
     * Construct a JSONObject from a JSONTokener.
     *
     * @param tokener a JSONTokener object containing the source string.
     * @throws JsonException
     *             if there is a syntax error in the source string.
     */
	public JsonObject(JsonTokener tokener) throws JsonException {
        this();
        char c;
        String key;
        // Anything but '{' as the first significant character is rejected before any pair is read.
        if (tokener.nextClean() != '{') {
            throw tokener.syntaxError("A JSONObject text must begin with '{'");
        }

        for (;;) {
            switch (tokener.nextClean()) {
            // A zero char marks the end of input here, so an unclosed object fails instead of
            // looping.
            case 0:
                throw tokener.syntaxError("A JSONObject text must end with '}'");
            case '}':
                return;
            default:
                // The character is pushed back so nextValue sees the whole key. The key is the
                // toString of whatever value is read, not only a quoted string.
                tokener.back();
                key = tokener.nextValue().toString();
            }
            
            /*
             * The key is followed by ':'. We will also tolerate '=' or '=>'.
             */
            
            c = tokener.nextClean();
            // '=' may be followed by '>'. If it is not, the character just read is pushed back for
            // the value.
            if (c == '=') {
                if (tokener.next() != '>') {
                    tokener.back();
                }
            } else if (c != ':') {
                throw tokener.syntaxError("Expected a ':' after a key");
            }
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            put(key, tokener.nextValue());

            /*
             * Pairs are separated by ','. We will also tolerate ';'.
             */
            
            switch (tokener.nextClean()) {
            case ',':
            case ';':
                // A separator directly before '}' is accepted, so a trailing comma as in {"a":1,}
                // still parses.
                if (tokener.nextClean() == '}') {
                    return;
                }
                // The character is returned to the tokener so the next key starts at it.
                tokener.back();
                break;
            case '}':
                return;
            default:
                throw tokener.syntaxError("Expected a ',' or '}'");
            }
        }
    }


    /**
     * Internal constructor used by putMap to wrap a Hashtable.
     */
    private JsonObject(Hashtable ht) {
    	// A null table yields an empty object.
    	if (ht == null) {
    		map = new Hashtable();
    	} else {
    		// Shallow copy: values are shared with the caller's table, and nested Hashtables are
    		// not wrapped into JsonObjects. Later puts or removes on the caller's table do not
    		// change this one.
    		map = new Hashtable(ht.size());

            // Copy references from the original table.
            for (Enumeration eKeys = ht.keys(); eKeys.hasMoreElements(); ) {
                Object key = eKeys.nextElement();
			    map.put(key, ht.get(key));
            }
    	}
    }
    

    /**
     * Constructs a JSONObject from a string.
     *
     * @param string
     *            a string beginning with <code>{</code>&nbsp;<small>(left
     *            brace)</small> and ending with <code>}</code>
     *            &nbsp;<small>(right brace)</small>.
     * @throws JSONException If there is a syntax error in the source
     *             string.
     */
    public JsonObject(String string) throws JsonException {
        this(new JsonTokener(string));
    }
           
    /**
     * Get the value object associated with a key.
     *
     * @param key   A key string.
     * @return      The object associated with the key.
     * @throws      JsonException if the key is not found.
     */
    private Object get(String key) throws JsonException {
        // find returns null both for a missing key and for a null key, and both are reported as
        // not found.
        Object o = find(key);
        if (o == null) {
            throw new JsonException("JSONObject[" + quote(key) +
                    "] not found.");
        }
        return o;
    }
    

    /**
     * Get the boolean value associated with a key.
     *
     * @param key   A key string.
     * @return      The truth.
     * @throws      JsonException
     *  if the value is not a Boolean or the String "true" or "false".
     */
	public final boolean getBoolean(String key) throws JsonException {
        Object o = get(key);
		// Boolean values are matched with equals and strings without regard to case, so "TRUE"
		// gives true and "False" gives false. Any other value, including a number, is rejected.
		if (o.equals(new Boolean(false)) ||
			((o instanceof String) && ((String) o).toLowerCase().equals("false"))) {
			return false;
		} else if (o.equals(new Boolean(true)) ||
			(o instanceof String && ((String) o).toLowerCase().equals("true"))) {
            return true;
		}
        throw new JsonException("JSONObject[" + quote(key) +
            "] is not a Boolean.");
    }
    

    /**
     * Get the int value associated with a key.
     *
     * @param key   A key string.
     * @return      The integer value.
     * @throws      JSONException
     *   if the key is not found or if the value cannot be converted
     *   to an integer.
     */
    public final int getInt(String key) throws JsonException {
        Object o = get(key);
        // Only the integral boxed types are accepted. Float, Double and numeric strings are
        // rejected.
        if (o instanceof Byte) return ((Byte)o).byteValue();
        if (o instanceof Short) return ((Short)o).shortValue();
        if (o instanceof Integer) return ((Integer)o).intValue();
        if (o instanceof Long) return (int) ((Long)o).longValue();
        throw new JsonException("JSONObject[" + quote(key) +
                "] is not a number.");
    }
    
    /**
     * Get the JSONArray value associated with a key.
     *
     * @param key   A key string.
     * @return      A JSONArray which is the value.
     * @throws      JSONException
     *  if the key is not found or if the value is not a JSONArray.
     */
    public final JsonArray getJsonArray(String key) throws JsonException {
        Object o = get(key);
        if (o instanceof JsonArray) {
            return (JsonArray) o;
        }
        throw new JsonException("JSONObject[" + quote(key) +
            "] is not a JSONArray.");
    }
        
        
    /**
     * Get the JSONObject value associated with a key.
     *
     * @param key   A key string.
     * @return      A JSONObject which is the value.
     * @throws      JSONException
     *  if the key is not found or if the value is not a JSONObject.
     */
    public final JsonObject getJsonObject(String key) throws JsonException {
        Object o = get(key);
        if (o instanceof JsonObject) {
            return (JsonObject) o;
        }
        throw new JsonException("JSONObject[" + quote(key) +
            "] is not a JSONObject.");
    }
    

    /**
     * Get the long value associated with a key.
     *
     * @param key   A key string.
     * @return      The long value.
     * @throws      JSONException
     *   if the key is not found or if the value cannot be converted
     *   to a long.
     */
    public final long getLong(String key) throws JsonException {
        Object o = get(key);
        // Each integral type widens to long without loss.
        if (o instanceof Byte) return ((Byte)o).byteValue();
        if (o instanceof Short) return ((Short)o).shortValue();
        if (o instanceof Integer) return ((Integer)o).longValue();
        if (o instanceof Long) return ((Long)o).longValue();
        throw new JsonException("JSONObject[" + quote(key) +
                "] is not a number.");
    }
    

    /**
     * Get the string associated with a key.
     *
     * @param key   A key string.
     * @return      A string which is the value.
     * @throws      JSONException if there is no string value for the key.
     */
    public final String getString(String key) throws JsonException {
        Object o = get(key);
        // Any stored value is converted with toString, so a number yields its digits and NULL
        // yields "null". For a present key this never fails on type.
        return o.toString();
    }
    

    /**
     * Determine if the JSONObject contains a specific key.
     *
     * @param key   A key string.
     * @return      true if the key exists in the JSONObject.
     */
    public final boolean has(String key) {
        return map.containsKey(key);
    }
    
    
    /**
     * Get an enumeration of the keys of the JSONObject.
     *
     * @return An enumeration of the keys of the JSONObject.
     */
    public final Enumeration keys() {
        // The order is the Hashtable's enumeration order, not insertion order.
        return map.keys();
    }
    
    /**
     * Produce a string from a Number.
     * @param  number A Number
     * @return A String.
     * @throws JsonException If the number is null.
     */
	private static String numberToString(Object number) throws JsonException {
    	if (number == null) {
            throw new JsonException("Null pointer");
        }
        String s = number.toString();
        // Trailing zeros are trimmed only when a decimal point follows the first character and
        // there is no exponent. "1.500" becomes "1.5", "2.0" becomes "2", and "100" is left alone.
        if (s.indexOf('.') > 0 && s.indexOf('e') < 0 &&
                s.indexOf('E') < 0) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }
    

    /**
     * Get an optional value associated with a key.
     *
     * @param key   A key string.
     * @return      An object which is the value, or null if there is no value.
     */
    private Object find(String key) {
        // Hashtable.get throws on a null key, so null is answered as absent.
        if (key == null) {
            return null;
        }
        return map.get(key);
    }
    

	public final boolean optBooleanFalse(String key) {
	// Get an optional boolean associated with a key.
	// It returns false if there is no such key, or if the value is not true.
	//     * @param key   A key string.
	//     * @return      The truth.

		return optBoolean(key,false);
	}

    /**
     * Get an optional boolean associated with a key.
     * It returns the defaultValue if there is no such key, or if it is not
     * a Boolean or the String "true" or "false" (case insensitive).
     *
     * @param key              A key string.
     * @param defaultValue     The default.
     * @return      		   The truth.
     */
	public final boolean optBoolean(String key, boolean defaultValue) {
		// Any failure, whether the key is missing or the type is wrong, yields the default.
		try {
            return getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }
	
	
    /**
     * Get an optional int value associated with a key,
     * or the default value if there is no such key or if the value is not a number.
     *
     * @param key   A key string.
     * @param defaultValue     The value returned on failure.
     * @return      An object which is the value.
     */
    public final int optInt(String key, int defaultValue) {
        try {
            return getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

        
	public final JsonArray optJsonArray(String key) {
	// Get an optional JSONArray associated with a key.
	// It returns null if there is no such key, or if its value is not a
	// JSONArray.
	//
	// @param key   A key string.
	// @return      A JSONArray which is the value.

        Object o = find(key);
        // A missing key and a value of another type both give null.
        if (o instanceof JsonArray) {
            return (JsonArray) o;
        }
		return null;
	}


        
	public final JsonObject optJsonObject(String key) {
	// Get an optional JSONObject associated with a key.
    // It returns null if there is no such key, or if its value is not a
    // JSONObject.
    //
    // @param key   A key string.
    // @return      A JSONObject which is the value.
	
		Object o = find(key);
		if (o instanceof JsonObject) {
		    return (JsonObject) o;
		}
		return null;
	}

        
	public final long optLong(String key, long defaultValue) {
        try {
        	return getLong(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

        
	public final String optString(String key) {
	// Get an optional string associated with a key.
	// It returns an empty string if there is no such key.
	// If the value is not a string and is not null,
	// then it is coerced to a string.
    //
    // @param key   A key string.
    // @return      A String which is the value.
    
		return optString(key, "");
	}

        
	public final String optString(String key, String defaultValue) {
	// Get an optional string associated with a key.
	// It returns the defaultValue if there is no such key.
    //
    // @param key   A key string.
    // @param defaultValue The default.
    // @return      A String which is the value.

		Object o = find(key);
		// A stored NULL is not Java null, so it comes back as the string "null" rather than the
		// default.
		if (o != null) {
			return o.toString();
		}
		return defaultValue;
	}

        
	public final JsonObject putBoolean(String key, boolean value) throws JsonException {
    // Put a key/boolean pair in the JSONObject.
    //
    // @param key   A key string.
    // @param value A boolean which is the value.
    // @return      this.
    // @throws JSONException If the key is null.

		return this.put(key, value ? new Boolean(true) : new Boolean(false));
	}

	public final JsonObject putInt(String key, int value) throws JsonException {
	// Put a key/int pair in the JSONObject.
    //
    // @param key   A key string.
    // @param value A int which is the value.
    // @return      this.
    // @throws JSONException If the key is null.

    	return this.put(key, new Integer(value));
	}

        
	public final JsonObject putLong(String key, long value) throws JsonException {
    // Put a key/long pair in the JSONObject.
    //
    // @param key   A key string.
    // @param value A long which is the value.
    // @return      this.
    // @throws JSONException If the key is null.

    	return this.put(key, new Long(value));
	}
        
	/**
	 * The Hashtable is copied shallowly into a new JsonObject, so later changes to it are not seen
	 * here. A null table gives an empty object.
	 */
	public final JsonObject putMap(String key, Hashtable value) throws JsonException {
	// Put a key/value pair in the JSONObject, where the value will be a
	// JSONObject which is produced from a Map.
	//
	// @param key   A key string.
	// @param value A Map value.
	// @return      this.
	// @throws JSONException If the key is null.

	    return this.put(key, new JsonObject(value));
	}    

    /**
     * Put a key/value pair in the JSONObject. If the value is null,
     * then the key will be removed from the JSONObject if it is present.
     * @param key   A key string.
     * @param value An object which is the value. It should be of one of these
     *  types: JSONString, JSONArray, JSONObject, Number,
     *  or the JSONObject.NULL object.
     * @return this.
     * @throws JSONException If the key is null.
     */
    public final JsonObject put(String key, Object value) throws JsonException {
    	// This is checked before touching map, since Hashtable rejects a null key.
    	if (key == null) {
    		throw new JsonException("Null key.");
    	}
    	// A Java null removes the key. A JSON null has to be stored as NULL.
    	if (value != null) {
    		map.put(key, value);
    	} else {
    		this.remove(key);
    	}
    	return this;
    }
    

    /**
     * Produce a string in double quotes with backslash sequences in all the
     * right places. A backslash will be inserted within </, allowing JSON
     * text to be delivered in HTML. In JSON text, a string cannot contain a
     * control character or an unescaped quote or backslash.
     * @param string A String
     * @return  A String correctly formatted for insertion in a JSON text.
     */
    private static String quote(String string) {
        if (string == null || string.length() == 0) {
            return "\"\"";
        }

        char b;
        char c;
        int i;
        int len = string.length();
        // The capacity leaves room for the two quotes and a couple of escapes.
        StringBuffer sb = new StringBuffer(len + 4);
        String t;

        sb.append('"');
        // b holds the previous character so that '/' is escaped only after '<'.
        for (i = 0, c = 0; i < len; i++) {
            b = c;
            c = string.charAt(i);
            switch (c) {
            case '\\':
            case '"':
                sb.append('\\');
                sb.append(c);
                break;
            case '/':
                if (b == '<') {
                    sb.append('\\');
                }
                sb.append(c);
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\r':
                sb.append("\\r");
                break;
            default:

                if (c < ' ') {
                    t = "000" + Integer.toHexString(c);
                    sb.append("\\u" + t.substring(t.length() - 4));
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    
    /**
     * Remove a name and its value, if present.
     * @param key The name to be removed.
     * @return The value that was associated with the name,
     * or null if there was no value.
     */
    public final Object remove(String key) {
    	return map.remove(key);
    }
 
        
    /**
     * Make a JSON text of this JSONObject. For compactness, no whitespace
     * is added.  If this would not result in a syntactically correct JSON text,
     * then null will be returned instead.
     *
     * Warning: This method assumes that the data structure is acyclical.
     *
     * @return a printable, displayable, portable, transmittable
     *  representation of the object, beginning
     *  with <code>{</code>&nbsp;<small>(left brace)</small> and ending
     *  with <code>}</code>&nbsp;<small>(right brace)</small>.
     */
    public final String toString() {
        try {
            StringBuffer sb = new StringBuffer("{");
                        
            for (Enumeration keys = this.keys(); keys.hasMoreElements(); ) {
                // A length above 1 means a pair has already been written after the '{', so a comma
                // is needed.
                if (sb.length() > 1) {
                    sb.append(',');
                }
                Object o = keys.nextElement();
                // Keys copied in through putMap may be non-strings, so they are turned into text
                // before quoting.
                sb.append(quote(o.toString()));
                sb.append(':');
                sb.append(valueToJson(map.get(o)));
            }
            sb.append('}');
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
    

    /**
     * Make a JSON text of an Object value. Null values produce "null",
     * JsonString values their toJsonString() result, integral numbers
     * their number text, and Booleans, JsonObjects and JsonArrays their
     * toString(). Otherwise, a quoted string is produced from the value.
     * @param value The value to be converted.
     * @return a String representation of the argument in JSON format
     * @throws JSONException If a JsonString fails or returns a bad value.
     */
    static String valueToJson(Object value) throws JsonException {
        // value.equals(null) is true for NULL, so the sentinel is written as the literal null.
        if (value == null || value.equals(null)) {
            return "null";
        }
        if (value instanceof JsonString) {
            Object o;
            try {
                o = ((JsonString) value).toJsonString();
            } catch (Exception e) {
                // The wrapping JsonException keeps only the original exception's message.
                throw new JsonException(e);
            }
            if (o instanceof String) {
                return (String) o;
            }
            throw new JsonException("Bad value from toJSONString: " + o);
        }

       
        // Only integral types are written as bare numbers. Float and Double reach the final quote
        // and are emitted as strings.
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
        	return numberToString(value);
        } 
        
        // These already produce JSON text, so they are inserted without quoting.
        if ((value instanceof Boolean) || (value instanceof JsonObject) 
        	|| (value instanceof JsonArray)) {
            return value.toString();
        }
        // Everything else, including strings, is quoted and escaped.
        return quote(value.toString());

    }

}
