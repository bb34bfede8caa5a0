package unnamed;

import javax.microedition.lcdui.Graphics;

public class Frame extends Container {

	private int bgColor = -1;
	protected int borderColor = -1;
	
	private int focusBgColor = -1;
	private int focusBorderColor = -1;
		
	public Frame()
	{
		
	}
	
	public Frame(Container parent, int width, int height,
			boolean fillParentWidth, boolean fillParentHeight) {
		super(width, height);
		setParent(parent);
		setAutoWidth(fillParentWidth);
		setAutoHeight(fillParentHeight);
	}
	
	public Frame(Container parent, int x, int y, int width, int height, boolean autoX, boolean autoY, boolean autoWidth, boolean autoHeight, int align)
	{
		super(width, height);
		
		setParent(parent);
		setAutoLayout(autoX, autoY, autoWidth, autoHeight);
				
		setSize(width, height);
		setPosition(x, y);
		setAlignment(align);
	}
		
	public void paintContent(Graphics g)
	{
		// A negative color means "not set", so the default -1 draws nothing. The focus colors are
		// used only while the matching base color is set, and an unset focus color falls back to it.
		if (bgColor >= 0)
		{
			if (isSelected())
				g.setColor(focusBgColor >= 0 ? focusBgColor : bgColor);
			else
				g.setColor(bgColor);
			g.fillRect(0, 0, getWidth(), getHeight());
						
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		if (borderColor >= 0)
		{
			if (isSelected())
				g.setColor(focusBorderColor >= 0 ? focusBorderColor : borderColor);
			else
				g.setColor(borderColor);
			// The border is drawn after the background so it stays visible on top of the fill.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
	
	public final void setBgColor(int val) {
		this.bgColor = val;		
	}
	
	public final void setFocusBgColor(int val)
	{
		this.focusBgColor = val;
	}
	
}
