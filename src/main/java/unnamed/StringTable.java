package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
   Encodes strings into int arrays instead of char arrays.
   Each character is stored as its position in a character table, four characters per int.
   The character table is read from the resource given to the constructor.
 */
public final class StringTable
{
	
	/**
	 * Shared instance, null until setInstance is called.
	 */
	private static StringTable instance = null;

	public static StringTable getInstance() {
		return instance;
	}
	
	public static void setInstance(StringTable i) {
		instance = i;
	}

	 /**
	 * Loads the character table from the given resource.
	 */
	public StringTable(String resource, boolean i)
	{
		try
		{
			DataInputStream ds = new DataInputStream(
					getClass()
					.getResourceAsStream(resource));
			table = ds.readUTF();
			
			ds.close();
		}
		catch (IOException ex)
		{
		}
	}
	
	 /**
	  * This method will encode whole String to the integer table.
	 * Characters that aren't in the table are stored as 0.
	 * @param s - String we want to encode to the integer table.
	 * @return integer table which includes encoded String.
	 */
	public final int[] encode(String s)
	{
		int codes[] = new int[s.length()];
		// Each character becomes its table position plus one, so 0 stays free for characters
		// missing from the table and for unused bytes.
		for (int i = 0; i < s.length(); i++)
			codes[i] = table.indexOf(s.charAt(i)) + 1;
		// Ceiling of length / 4, e.g. 5 characters give 2 ints, the second holding one character
		// in its low byte.
		int packed[] = new int[((codes.length / 4) + (codes.length % 4 != 0 ? 1 : 0))];
		for (int i = 0; i < packed.length; i++)
		{
			int t = 0;
			for (int c = 0; c < 4; c++)
			{
				// The last int may be only partly filled; its unused high bytes stay 0.
				if ((i << 2) + c < codes.length)
					t |= codes[(i << 2) + c] << (c%4 << 3);
			}
			packed[i] = t;
		}
		return packed;
	}
	
	 /**
	  * This method will decode table of the integers into the String.
	 * If there is any undefined values in the integer table the method will just skip it.
	 * @param packed - encoded integer table.
	 * @return decoded String.
	 */
	 public final String decode(int packed[])
	 {
		 String ts = "";
		 for (int i = 0; i < packed.length << 2; i++)
		 {
			 int 
			 t = i/4,
			 h =  i%4;
			 int q;
			 // Character i sits in byte i % 4 of int i / 4; zero bytes are skipped, so padding and
			 // unknown characters drop out.
			 if ((q = (packed[t] >> (h * 8)) & 255) != 0)
				 ts += table.charAt(q - 1);
		 }
		 return ts;
	 }
	 
	
	private String table;

}
