package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image that a ContentPanel shows at its top-left corner.
 */
public final class Drawable
{
	private final Image image;

	public Drawable(Image image)
	{
		this.image = image;
	}

	public final int getWidth()
	{
		return image.getWidth();
	}

	public final int getHeight()
	{
		return image.getHeight();
	}

	public final void paint(Graphics g)
	{
		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
