package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A font of one-bit glyphs read from a resource. The file holds the line height (one byte), the
 * glyph count (one byte), then for each glyph its advance width (one byte) and its rows, top to
 * bottom, each row in (width + 7) / 8 bytes with the leftmost pixel in the high bit. Glyph k is the
 * character of code k + 1 in the character table, so the file must follow the table's order.
 */
public final class BitmapFont extends Font
{
	private int height;
	private int[] widths;
	/**
	 * For each glyph the horizontal runs of set pixels, as x, y, length triples, so a glyph is drawn
	 * with one fillRect per run in the current colour.
	 */
	private int[][] runs;

	public BitmapFont(String resource) throws IOException
	{
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
		height = in.readUnsignedByte();
		int count = in.readUnsignedByte();
		widths = new int[count];
		runs = new int[count][];
		for (int k = 0; k < count; k++)
		{
			int w = in.readUnsignedByte();
			widths[k] = w;
			byte[] bits = new byte[height * ((w + 7) >> 3)];
			in.readFully(bits);
			runs[k] = findRuns(bits, w);
		}
		in.close();
	}

	private int[] findRuns(byte[] bits, int w)
	{
		int stride = (w + 7) >> 3;
		int[] found = new int[height * w * 3];
		int n = 0;
		for (int y = 0; y < height; y++)
		{
			int x = 0;
			while (x < w)
			{
				if (isSet(bits, y * stride, x))
				{
					int start = x;
					while (x < w && isSet(bits, y * stride, x))
						x++;
					found[n++] = start;
					found[n++] = y;
					found[n++] = x - start;
				}
				else
					x++;
			}
		}
		int[] result = new int[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}

	private static boolean isSet(byte[] bits, int row, int x)
	{
		return (bits[row + (x >> 3)] & (0x80 >> (x & 7))) != 0;
	}

	public final int getHeight()
	{
		return height;
	}

	final int charWidth(int code)
	{
		// Codes past the last glyph take no room and draw nothing.
		if (code > widths.length)
			return 0;
		return widths[code - 1];
	}

	final void drawLine(Graphics g, int[] line, int x, int y)
	{
		for (int i = 0; i < line.length << 2; i++)
		{
			int c = (line[i >> 2] >> ((i & 3) << 3)) & 255;
			if (c == 0 || c > widths.length)
				continue;
			int[] r = runs[c - 1];
			for (int j = 0; j < r.length; j += 3)
				g.fillRect(x + r[j], y + r[j + 1], r[j + 2], 1);
			x += widths[c - 1];
		}
	}
}
