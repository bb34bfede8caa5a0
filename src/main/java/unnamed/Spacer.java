package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Class which can be used to increase the spaces between elements or to increase the size of the parent.
 */
public final class Spacer extends Widget
{

	/**
	 * Default constructor of the Spacer.
	 * By default width and height are equal to 0.
	 */
	public Spacer()
	{
		// A size of 0 by 0 takes no room.
		setSize(0, 0);
	}
	
	/**
	 * Constructor of the Spacer object which will have only height included.
	 * @param height - height of the item.
	 */
	public Spacer(int height)
	{
		// Width stays 0, so this spacer only adds vertical space.
		setSize(0, height);
	}
	
	/**
	 * Constructor of the Spacer that will include both width and height.
	 * @param width - width of the item.
	 * @param height - height of the item.
	 */
	public Spacer(int width, int height)
	{
		setSize(width, height);
	}
	
	/**
	 * Spacers draw nothing.
	 */
	public final void paintContent(Graphics g) {	}
}
