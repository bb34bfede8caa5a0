/*
 * Holds one LanguageTable per language known to Languages and fills them from the bundled resource
 * /sky/strings.txt, read as UTF-8. init must run once before any lookup: it builds the tables,
 * selects the first language and loads the resource. getString reads the selected table and falls
 * back to the first one, while getStringForLanguage reads only the named table. Both throw
 * IllegalArgumentException when no value is found.
 */
package sky;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public final class Strings
{
    private static Strings instance = new Strings();
	
	private LanguageTable[] tables;
	
	private byte languageIndex;

	private String languageName;
	
	private LanguageTable currentTable;

	private Strings()
	{
	}
	
	public final void init()
	{
		String[] languages = Languages.getLanguages();
        tables = new LanguageTable[languages.length];
        for (byte i = 0; i < languages.length; i++)
        {
        	tables[i] = new LanguageTable(this);
        }
        // Language 0 is selected first and is also the fallback table for getString.
        setLanguage(Languages.getLanguage((byte) 0));
		loadResource("/sky/strings.txt");
	}
	
    public final void setLanguage(String language)
    {
        // The name must be one that Languages.indexOf recognises, because its index selects the
        // table.
        languageIndex = Languages.indexOf(language);
        languageName = language;
        currentTable = tables[languageIndex];
    }
    
    public final String getString(String key)
    {
        String value = (String)currentTable.get(key);
        if (value == null)
        {
            // A key missing from the selected language is taken from the first language's table
            // before failing.
            value = (String)tables[0].get(key);
            if (value == null)
        	{
            	throw new IllegalArgumentException("Strings" + 
    		    ", key '" + key + 
    		    "' has no value" + 
    			", language = " + languageName + "(" + languageIndex + ")");
        	}
       	}
        return value;
    }
    
    public final String getStringForLanguage(String key, String languageName)
    {
        String value;
        byte index;
        
        if ((index = Languages.indexOf(languageName)) == -1)
        {
            throw new IllegalArgumentException("Language '" + languageName + "' is not supported.");
        }
        
        value = (String)tables[index].get(key);
        
        if (value == null)
        {
        	throw new IllegalArgumentException("Strings" + ", key = '" + 
            key + 
            "' has no value, language ='" + 
            languageName + 
            "'");
        }
        
        return value;
    }

	private void loadResource(String resourceName)
	{
		InputStream is = getClass().getResourceAsStream(resourceName);
		if (is == null)
		{
			throw new Error("missing resource " + resourceName);
		}

		InputStreamReader reader;
		try
		{
			reader = new InputStreamReader(is, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new Error(e.toString());
		}
		
		String key = null;
		try
		{
			String[] array;
			while ((array = readEntry(reader)) != null)
			{
				// A "key=name" line sets the key for the lines that follow, and a "language=text"
				// line stores the text under that key for that language. Language names that
				// Languages does not know, and lines before the first key line, are skipped. A key
				// repeated for the same language makes LanguageTable throw.
				if (array[0].equals("key"))
				{
					key = array[1];
				}
				else if (key != null)
				{
				    byte index;
					if ((index = Languages.indexOf(array[0])) != -1)
					    put(key, array[1], array[0], index);
				}
			}
		}
		catch (IOException e)
		{
			throw new Error("could not read " + resourceName);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	private void put(String key, String value, String language, byte index)
	{
		Hashtable table;
		if ((table = tables[index]) == null)
		{
			throw new IllegalArgumentException("unsupported language" +
			    ", '" + language + 
			    "', index="+ index);
		}
		
		table.put(key, value);
	}
	
    /**
     * Reads up to the next line feed, skips blank lines and lines starting with '#', and splits at
     * the first '=': "a=b=c" gives "a" and "b=c". A carriage return stays part of the value.
     * Returns null at the end of input, and a line without '=' throws.
     */
    private String[] readEntry(Reader reader) throws IOException
    {
        String s;
        do
        {
            StringBuffer sb = new StringBuffer();
            int c;
            while (true)
            {
                if ((c = reader.read()) == -1)
                {
                    // Text after the last line feed is not returned, so the resource must end with
                    // a line feed for its last entry to be read.
                    s = null; break;
                }
                
                if (c == 10)
                {
                    s = sb.toString(); break;
                }
                sb.append((char)c);
            }
        }
        while (s != null && (s.trim().startsWith("#") || s.trim().length() == 0));

        String[] result;
        
        if (s != null)
        {
            // find first index of '='
            int equalsIndex;
            if ((equalsIndex = s.indexOf('=')) == -1)
            {
                throw new IllegalArgumentException("bad strings line: '" + s + "'");
            }
            result = new String[2];
            result[0] = s.substring(0, equalsIndex);
            result[1] = s.substring(equalsIndex + 1);
        }
        else
        {
            result = null;
        }

        return result;
    }

    public static Strings getInstance()
    {
        return instance;
    }

    /**
     * getString() on the single instance.
     */
    public static String get(String key)
    {
        return instance.getString(key);
    }

}
