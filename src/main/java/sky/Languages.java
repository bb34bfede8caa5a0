package sky;

/**
 * The languages of the string tables, by index. Index 0 is the default language.
 */
public final class Languages
{
    /**
     * Language codes, as used in the strings resource ("pl=...", "en=...").
     */
    private static final String[] CODES = { "pl", "en" };

    /**
     * Names shown in the language choice, in the same order.
     */
    private static final String[] NAMES = { "Polski", "English" };

    private Languages()
    {
    }

    /**
     * The names to offer in a language choice, one per language.
     */
    public static String[] getLanguages()
    {
        return NAMES;
    }

    /**
     * The code of the language at the index.
     */
    public static String getLanguage(byte index)
    {
        return CODES[index];
    }

    /**
     * The index of a language code, or -1 for an unknown or null code.
     */
    public static byte indexOf(String language)
    {
        for (byte i = 0; i < CODES.length; i++)
        {
            if (CODES[i].equals(language))
            {
                return i;
            }
        }
        return -1;
    }
}
