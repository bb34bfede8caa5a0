package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * String helpers and the drawing of wrapped text lines.
 */
public final class StringSplitter
{
	/**
	 * Replaces every occurrence of what with with, left to right; the replacement text is not
	 * searched again.
	 */
	public static String replace(String text, String what, String with)
	{
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int idx;
		while ((idx = text.indexOf(what, from)) >= 0)
		{
			sb.append(text.substring(from, idx)).append(with);
			from = idx + what.length();
		}
		sb.append(text.substring(from));
		return sb.toString();
	}

	public static String[] toStringArray(JsonArray array) throws JsonException
	{
		String[] result = new String[array.length()];
		for (int i = 0; i < result.length; i++)
			result[i] = array.getString(i);
		return result;
	}

	/**
	 * Formats a time span as minutes and two-digit seconds, e.g. 169000 gives "2:49". Anything
	 * below one second gives "0:00".
	 */
	public static String formatDuration(long ms)
	{
		if (ms < 0)
			ms = 0;
		long seconds = ms / 1000;
		long s = seconds % 60;
		return (seconds / 60) + ":" + (s < 10 ? "0" : "") + s;
	}

	/**
	 * Draws lines from Font.splitLines one under the other, lineGap pixels apart. x is the left
	 * edge for Graphics.LEFT, the right edge for Graphics.RIGHT and the middle otherwise. With
	 * centreY the block is centred on y, otherwise y is its top. With cursor, a two-pixel bar is
	 * drawn after the end of the last line.
	 */
	public static void drawLines(Graphics g, int[][] lines, int x, int y, Font font, int align,
			boolean centreY, int lineGap, boolean cursor)
	{
		int h = font.getHeight();
		if (centreY)
			y -= ((h + lineGap) * lines.length - lineGap) / 2;
		for (int i = 0; i < lines.length; i++)
		{
			int w = font.lineWidth(lines[i]);
			int lx;
			if (align == Graphics.LEFT)
				lx = x;
			else if (align == Graphics.RIGHT)
				lx = x - w;
			else
				lx = x - w / 2;
			font.drawLine(g, lines[i], lx, y);
			if (cursor && i == lines.length - 1)
				g.fillRect(lx + w + 1, y, 2, h);
			y += h + lineGap;
		}
	}
}
