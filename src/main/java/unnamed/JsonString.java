package unnamed;

/**
 * A value that writes its own JSON text. {@link JsonObject} and {@link JsonArray} insert the
 * result of {@code toJsonString} as it is, without quoting.
 *
 */
public interface JsonString {

    /**
     * The JSON text of this value.
     *
     * @return a syntactically correct JSON text.
     */
    public String toJsonString();
}
