package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A font for StringTable-encoded text: character codes packed four to an int, low byte first, with
 * 0 for padding. Lines handed out by splitLines use the same packing.
 */
public abstract class Font
{
	public abstract int getHeight();

	/**
	 * Advance width of one character code.
	 */
	abstract int charWidth(int code);

	/**
	 * Width of one encoded line: the sum of its advances.
	 */
	final int lineWidth(int[] line)
	{
		int w = 0;
		for (int i = 0; i < line.length << 2; i++)
		{
			int c = (line[i >> 2] >> ((i & 3) << 3)) & 255;
			if (c != 0)
				w += charWidth(c);
		}
		return w;
	}

	/**
	 * Draws one encoded line in the current colour, its top-left corner at x, y.
	 */
	abstract void drawLine(Graphics g, int[] line, int x, int y);

	public final int stringWidth(String s)
	{
		return lineWidth(MainCanvas.charset.encode(s));
	}

	/**
	 * Wraps encoded text into lines no wider than width. A code listed in breaks (MainCanvas
	 * passes the code of ' ') is where a line may break; it is dropped at the break. The code
	 * newline (MainCanvas passes the code of '\\') always ends a line and is not drawn. A word wider
	 * than the whole line is cut where it stops fitting. Empty text gives one empty line.
	 */
	public final int[][] splitLines(int[] text, int width, int[] breaks, int newline)
	{
		int[] codes = new int[text.length << 2];
		int n = 0;
		for (int i = 0; i < codes.length; i++)
		{
			int c = (text[i >> 2] >> ((i & 3) << 3)) & 255;
			if (c != 0)
				codes[n++] = c;
		}

		Vector lines = new Vector();
		int start = 0;
		// Index of the last break code on the current line, -1 while there is none.
		int lastBreak = -1;
		int w = 0;
		int i = 0;
		while (i < n)
		{
			int c = codes[i];
			if (c == newline)
			{
				lines.addElement(pack(codes, start, i));
				start = i + 1;
				lastBreak = -1;
				w = 0;
				i++;
				continue;
			}
			boolean isBreak = false;
			for (int b = 0; b < breaks.length; b++)
				if (c == breaks[b])
					isBreak = true;
			w += charWidth(c);
			if (w > width && i > start)
			{
				if (isBreak)
				{
					// The space that does not fit ends the line and is dropped.
					lines.addElement(pack(codes, start, i));
					start = i + 1;
				}
				else if (lastBreak > start)
				{
					// Break at the last space: the space itself is dropped and the rest of the word
					// moves to the next line.
					lines.addElement(pack(codes, start, lastBreak));
					start = lastBreak + 1;
				}
				else
				{
					// No space on the line: the word is cut before this character.
					lines.addElement(pack(codes, start, i));
					start = i;
				}
				lastBreak = -1;
				w = 0;
				i = start;
				continue;
			}
			if (isBreak)
				lastBreak = i;
			i++;
		}
		lines.addElement(pack(codes, start, n));

		int[][] result = new int[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Packs codes[from..to) four to an int, the way StringTable.encode does.
	 */
	private static int[] pack(int[] codes, int from, int to)
	{
		int[] packed = new int[(to - from + 3) >> 2];
		for (int i = from; i < to; i++)
			packed[(i - from) >> 2] |= codes[i] << (((i - from) & 3) << 3);
		return packed;
	}
}
