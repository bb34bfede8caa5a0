package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * It will add text item to the specified Container parameter.
 */
public class TextItem extends Widget
{
	/**
	 * The plain text is kept so onResize can wrap it again at the new width.
	 */
	private String text = null;
	private int [] encodedText = null;
	private int [][] lines = null;
	private Font font = null;
	private int lineGap = 0;
	private Integer textColor = null;
	/**
	 * When true, setText sets the height from the line count.
	 */
	private boolean heightFromLines = true;
	private boolean wrap = true;
	/**
	 * -1 in a background field means no fill.
	 */
	private int focusedBg = 0xCCCCCC;
	private int unfocusedBg = -1;
	private int textAlignment = Graphics.HCENTER;
	private boolean cursorEnabled = false;
	private boolean cursorOn      = false;
	
    /**
    * The master constructor of the TextItem class.
    * It will also add created item to the specified parent.
    * @param parent - parent to which you want to add created item.
    * @param text - text you want to put to the item.
    * @param font - font used on the text.
    * @param width - width of the item.
    * @param fillParentWidth - check if you want to have width set to the whole parent element.
    * @param lineGap - gap between lines.
    * @param alignment
    */
   public TextItem(Container parent, String text, Font font, int width, boolean fillParentWidth, int lineGap, int alignment)
   {
	   	setParent(parent);
	   			
		// The width, font and line gap must be set before setText, because wrapping and auto
		// height use them.
		setWidth(width);
		setAutoWidth(fillParentWidth);
		
		this.font = font;
		this.lineGap = lineGap;
		setText(text);	   		
		// textAlignment is used only when painting, so it can be set after setText.
		this.textAlignment = alignment;
   }
    
    /**
     * It will create a new Text Item in the specified Container.
     * The line gap is always 0 and the width always follows the parent.
     * @param parent - parent to which you want to add created item.
     * @param text - text you want to put to the item.
     * @param font - font used on the text.
     * @param width - width of the item.
     * @param fillParentWidth - not used.
     * @param lineGap - not used.
     * @param alignment - alignment of the text.
     * @param ax - position on the X axis.
     * @param ay - position on the Y axis.
     * @param autoX - not used.
     * @param autoY - automatic Y position.
     * @param align - alignment of the element.
     */
    public TextItem(Container parent, String text, Font font, int width, boolean fillParentWidth, int lineGap, int alignment, int ax, int ay, boolean autoX, boolean autoY, int align)
    {
    	setParent(parent);
    	setWidth(width);  	    	
    	
    	// Auto x and auto width are always on.
    	setAutoLayout(true, autoY, true, false);
    	
    	setPosition(ax, ay);
    	setAlignment(align);
    	
    	this.font = font;
    	// The lineGap argument is ignored; the gap is always 0.
    	this.lineGap = 0;
    	setText(text);
    	this.textAlignment = alignment;
    }
    
    /**
     * It will create a new Text Item in the specified Container.
     * The constructor has items in the different order than the already created.
     * @param parent - parent to which you want to add created item.
     * @param text - text you want to put to the item.
     * @param font - font used on the text.
     * @param width - width of the item.
     * @param fillParentWidth - check if you want to have width set to the whole parent element.
     * @param lineGap - gap between lines.
     * @param alignment
     * @param ax - alignment on the X axis. It can be also seen as item position on the container (right, left, center).
     * @param ay - position on the Y axis.
     * @param autoX
     * @param autoY
     * @param align - alignment of the element.
     * @param textColor - text color.
     */
    public TextItem(Container parent, String text, Font font, int width, boolean fillParentWidth, int lineGap, int alignment, int ax, int ay, boolean autoX, boolean autoY, int align, int textColor)
    {
    		setParent(parent);
			setWidth(width);
			setAutoLayout(autoX, autoY, fillParentWidth, false);
			
			setPosition(ax, ay);
			setAlignment(align);
			
			this.font = font;
			this.lineGap = lineGap;
			setText(text);
			setTextColor(textColor);
			this.textAlignment = alignment;
    }
    	
    public final int lineCount()
    {
    	if (this.lines != null)
    		return this.lines.length;
    	return 0;
    }
    
    public final String getText() {
    	return text;
    }
    
    public final Font getFont() {
    	return font;
    }
    
    public void paintContent(Graphics g)
    {
		// make background
    	if (isSelected() && focusedBg != -1)
    	{
    		g.setColor(this.focusedBg);
    		g.fillRect(0, 0, getWidth(), getHeight());
    	}
    	if (isSelected() == false && this.unfocusedBg != -1)
    	{
    		g.setColor(unfocusedBg);
    		g.fillRect(0, 0, getWidth(), getHeight());
    	}
    	
    	if (this.textColor != null)
    		g.setColor(this.textColor);
    	else
    		g.setColor(0);
    	
    	int tw;
    	// tw is the anchor x for drawLines: 0 for LEFT, the full width for RIGHT, the middle
    	// otherwise. Lines are laid out around half the height.
    	if (this.textAlignment == Graphics.LEFT)
    		tw = 0;
    	else if (this.textAlignment == Graphics.RIGHT)
    		tw = getWidth();
    	else
    		tw = getWidth() / 2;
    	
    	StringSplitter.drawLines(g, lines, tw, getHeight() / 2, font, textAlignment, true, lineGap, cursorOn);
    }
    
	public final void setText(String text)
	{
		this.text = text;
		encodedText = MainCanvas.charset.encode(text);
		
		// calculate lines
		if (wrap == true)
		{
			int wrapWidth = getWidth();
			// When the cursor is enabled, 4 px are kept free for it.
			if (cursorEnabled)
				wrapWidth -= 4;
			lines = font.splitLines(encodedText, wrapWidth, MainCanvas.breakCodes, MainCanvas.newlineCode);
		}
		else
			lines = new int[][] {encodedText};
		
		// set height dynamically based on lines count
		if (heightFromLines)
		{
			// n lines with gaps only between them, e.g. font 12, gap 2, 3 lines: 14 * 3 - 2 = 40.
			int h = (font.getHeight() + lineGap) * lines.length - lineGap;
			// Auto height is turned off so layout does not replace the computed height.
			setAutoHeight(false);
			setHeight(h);
		}
	}
	
	public final void setTextColor(int textColor)
	{
		// Stored as Integer so null can mean "not set", which paints in black.
		this.textColor = new Integer(textColor);
	}
	
	public final void setHeightFromLines(boolean val)
	{
		this.heightFromLines = val;
	}
	
	public final void disableWrap(boolean val)
	{
		// Always turns wrapping off, whatever val is; it takes effect at the next setText.
		this.wrap = false;
	}	
	
	/**
	 * Turns wrapping on or off and wraps the current text again.
	 */
	public final void setMultiline(boolean val)
	{
		this.wrap = val;
		setText(this.text);
	}
	
	public void onResize()
	{
		super.onResize();
		setText(this.text);
	}
	
	public final void clearFocusedBg(int foo)
	{
		this.focusedBg = -1;
	}
	
	public final void setCursorOn(boolean val)
	{
		// The cursor can be switched only after enableCursor; otherwise this throws.
		if (this.cursorEnabled)
			this.cursorOn = val;
		else
			throw new IllegalArgumentException("cursorEnabled is false");
	}
	
	public final void enableCursor(boolean val)
	{
		this.cursorEnabled = true;
	}
	
}
