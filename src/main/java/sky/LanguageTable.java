/*
 * A Hashtable for one language's strings that rejects a second value for an existing key with
 * IllegalStateException, and whose put always returns null.
 */
package sky;

import java.util.Hashtable;

public final class LanguageTable extends Hashtable
{
    public LanguageTable(Strings strings)
    {
    }

    public final Object put(Object key, Object value)
    {
        if (super.put(key, value) != null)
        {
            throw new IllegalStateException("Object with key " + 
            String.valueOf(key) + 
            " already exists in Hashtable.");
        }
        return null;
    }

}
