package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The phone's own font. faceStyle holds an lcdui face and style together (faces 0, 32, 64 and
 * style bits 1, 2, 4), so 1 is the bold system face; size is an lcdui size (0 medium, 8 small,
 * 16 large).
 */
public final class SystemFont extends Font
{
	private final javax.microedition.lcdui.Font font;
	/**
	 * Character of each code, filled on first use; 0 means not looked up yet.
	 */
	private final char[] chars = new char[256];

	public SystemFont(int faceStyle, int size)
	{
		font = javax.microedition.lcdui.Font.getFont(faceStyle & 0x60, faceStyle & 7, size);
	}

	public final int getHeight()
	{
		return font.getHeight();
	}

	final int charWidth(int code)
	{
		if (chars[code] == 0)
			chars[code] = MainCanvas.charset.decode(new int[] {code}).charAt(0);
		return font.charWidth(chars[code]);
	}

	final void drawLine(Graphics g, int[] line, int x, int y)
	{
		g.setFont(font);
		g.drawString(MainCanvas.charset.decode(line), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
