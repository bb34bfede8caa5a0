package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds vertical gradient images: plain, or with rounded corners and a border.
 */
public final class ImageUtil
{
	/**
	 * Images kept by callers under their own keys.
	 */
	public static Hashtable cache = new Hashtable();

	public static Image createGradient(int width, int height, int topColor, int bottomColor)
	{
		return createGradient(width, height, topColor, bottomColor, -1, 0, 0, 0);
	}

	public static Image createGradient(int width, int height, int topColor, int bottomColor, int corners)
	{
		return createGradient(width, height, topColor, bottomColor, -1, 0, 0, corners);
	}

	/**
	 * A gradient from topColor in the first row to bottomColor in the last, inside a rectangle
	 * whose corners are rounded with the given radius: corners 0 rounds all four, 1 only the top
	 * two, 2 none. borderColor -1 draws no border, otherwise a one-pixel outline follows the
	 * shape. The part outside the shape is painted in keyColor and then made transparent, so
	 * keyColor must be a colour the gradient and border do not use.
	 */
	public static Image createGradient(int width, int height, int topColor, int bottomColor,
			int borderColor, int radius, int keyColor, int corners)
	{
		if (radius > width / 2)
			radius = width / 2;
		if (radius > height / 2)
			radius = height / 2;
		if (corners == 2)
			radius = 0;

		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(keyColor);
		g.fillRect(0, 0, width, height);

		int[] insets = new int[height];
		for (int y = 0; y < height; y++)
			insets[y] = inset(y, height, radius, corners);

		for (int y = 0; y < height; y++)
		{
			g.setColor(mix(topColor, bottomColor, y, height));
			g.drawLine(insets[y], y, width - 1 - insets[y], y);
		}

		if (borderColor >= 0)
		{
			g.setColor(borderColor);
			for (int y = 0; y < height; y++)
			{
				if (y == 0 || y == height - 1)
				{
					g.drawLine(insets[y], y, width - 1 - insets[y], y);
					continue;
				}
				// The outline on each side runs from this row's inset to the wider of the
				// neighbouring rows' insets, so the curve stays closed.
				int reach = Math.max(insets[y], Math.max(insets[y - 1], insets[y + 1]) - 1);
				g.drawLine(insets[y], y, reach, y);
				g.drawLine(width - 1 - reach, y, width - 1 - insets[y], y);
			}
		}

		if (radius == 0)
			return image;

		int[] argb = new int[width * height];
		image.getRGB(argb, 0, width, 0, 0, width, height);
		for (int i = 0; i < argb.length; i++)
		{
			if ((argb[i] & 0xFFFFFF) == (keyColor & 0xFFFFFF))
				argb[i] = 0;
			else
				argb[i] |= 0xFF000000;
		}
		return Image.createRGBImage(argb, width, height, true);
	}

	/**
	 * How far row y of a rounded shape starts from the side.
	 */
	private static int inset(int y, int height, int radius, int corners)
	{
		int dy;
		if (y < radius)
			dy = radius - y;
		else if (corners == 0 && y >= height - radius)
			dy = y - (height - 1 - radius);
		else
			return 0;
		// The curve passes through the middle of each pixel row.
		double d = dy - 0.5;
		return radius - (int) (Math.sqrt(radius * radius - d * d) + 0.5);
	}

	private static int mix(int from, int to, int step, int steps)
	{
		if (steps < 2)
			return from;
		int r = ((from >> 16) & 255) + (((to >> 16) & 255) - ((from >> 16) & 255)) * step / (steps - 1);
		int gr = ((from >> 8) & 255) + (((to >> 8) & 255) - ((from >> 8) & 255)) * step / (steps - 1);
		int b = (from & 255) + ((to & 255) - (from & 255)) * step / (steps - 1);
		return (r << 16) | (gr << 8) | b;
	}
}
