/*
 * Scrolls a single content widget inside a viewport frame and adds scroll bars when the content is
 * larger than the viewport. Scrolling works through target offsets (offsetX, offsetY): held keys
 * in tick, drags in forwardEvent and requestRelayout set them, and tick moves the content toward
 * them a step per call. Content coordinates stay at zero or below, so the bars are given the
 * negated content position. addChild takes the one content widget, and removeAll clears it and
 * re-adds the viewport.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollView extends Container {

	private Widget content = null;		
	// Viewport frame sized to this view; it holds the content.
	private Frame viewport;
	private ScrollBar horizontalBar = null;
	private ScrollBar verticalBar   = null;
	private boolean hasHorizontalBar = true;
	private boolean hasVerticalBar   = true;
	private int offsetX    = 0;
	private int offsetY    = 0;
	private int homeY = 0;
		
	public ScrollView(Container parent, int x, int y, int width, int height, boolean autoX, boolean autoY, boolean autoWidth, boolean autoHeight, int align) {
		setParent(parent);
		
		// Auto Y and auto height are always off here, whatever the autoY and autoHeight arguments
		// say.
		setAutoLayout(autoX, false, autoWidth, false);
				
		setSize(width, height);
		setPosition(x, y);
		setAlignment(align);
		
		verticalBar = null;
		horizontalBar = null;
					
		viewport = new Frame(this, 0, 0, getWidth(), getHeight(), false, false, false, false, Graphics.LEFT | Graphics.TOP);
		// Added through super.addChild because this class's addChild treats its argument as the
		// content.
		super.addChild(viewport);
	}
	
	public final void addChild(Widget element) {
		if (content != null)
			throw new IllegalStateException("Scrolable view can have only one element");
		
		this.content = element;
		
		viewport.addChild(element);
		
		// setup bars
		if (content != null)
		{
			// The vertical bar is decided first because it narrows the viewport, and the
			// horizontal check below sees that narrower width.
			if (hasVerticalBar && content.getHeight() > viewport.getHeight())
			{
				if (verticalBar == null)
				{
					verticalBar = new ScrollBar(this, 2);
					super.addChild(verticalBar);
					// resize viewport
					int w = getWidth() - verticalBar.getWidth();
					if (viewport.getWidth() != w)
					{
						viewport.setWidth(w) ;
						viewport.onResize();
					}
				}
				else
				{
					verticalBar = null;
					super.removeChild(verticalBar);
					viewport.setWidth(getWidth()) ;
					viewport.onResize();
				}
			}
			
			if (hasHorizontalBar && content.getWidth() > viewport.getWidth())
			{
				if (horizontalBar == null)
				{
					horizontalBar = new ScrollBar(this, 1);
					super.addChild(horizontalBar);
					viewport.setHeight(getHeight() - horizontalBar.getHeight());
				}
				else
				{
					horizontalBar = null;
					super.removeChild(horizontalBar);
					viewport.setHeight(getHeight());
				}
			}
			
			if (verticalBar != null)
			{
				verticalBar.setHeight(viewport.getHeight());
				// Max is the overflow: content 300 high in a 200 viewport gives 100, the largest
				// -y that the scroll clamps allow.
				verticalBar.setMax(content.getHeight() - viewport.getHeight());
			}
			
			if (horizontalBar != null)
			{
				horizontalBar.setWidth(viewport.getWidth());
				horizontalBar.setMax(content.getWidth() - viewport.getWidth());
			}
		}
					
		// set position
		content.setPosition(content.getX(), content.getY());
		content.setAutoX(false);
		content.setAutoY(false);
		// vertically centred content is shifted up by half its height
		if ((content.getAlignment() & Graphics.VCENTER) > 0)
		{
			// Example: y 100 and height 40 give y 80, and the alignment becomes the TOP form with
			// the same horizontal part. Content taller than this view is pinned to y 0 instead.
			content.setY(content.getY() - content.getHeight() / 2);
			switch (content.getAlignment())
			{
			case Graphics.HCENTER | Graphics.VCENTER:
				content.setAlignment(Graphics.HCENTER | Graphics.TOP);
				break;
			case Graphics.LEFT | Graphics.VCENTER:
				content.setAlignment(Graphics.LEFT | Graphics.TOP);
				break;
			case Graphics.RIGHT | Graphics.VCENTER:
				content.setAlignment(Graphics.RIGHT | Graphics.TOP);
				break;
			}
			if (content.getHeight() > getHeight()) // check if we are able to put it on the correct position
				content.setY(0);
			
			// homeY is the rest position that setHeight returns to when the content fits.
			homeY = content.getY();
		}
		else
		{
			homeY = 0;
		}
		// Targets start at the content's position, so tick has no motion to make until something
		// scrolls.
		offsetX = content.getX();
		offsetY = content.getY();
		
		if (horizontalBar != null)
			horizontalBar.setValue(-content.getX());
		if (verticalBar != null)
			verticalBar.setValue(-content.getY());
		
	}
				
	public final void removeAll() {
		super.removeAll();
		viewport.removeAll();
		content = null;
		horizontalBar = null;
		verticalBar = null;
		homeY = 0;
		offsetX = 0;
		offsetY = 0;
		viewport.setWidth(getWidth());		
		super.addChild(viewport);
	}
	
	/**
	 * Keys go only to the content. With no content the result is false.
	 */
	public final boolean handleKey(int key) {
		boolean result = false;
		
		if (content != null)
			result = content.handleKey(key);
		
		if (result)
			return true;
		
		return false;
	}
	
	public final void disableVerticalBar(boolean val)
	{
		this.hasVerticalBar = false;
	}

	public final void setHeight(int value) {
		// preserve position of content
		int t = 0;
		// Keeps the scroll position as thousandths of the overflow. Content 500 high in a 200
		// viewport at y -150 gives 150000 / 300 = 500, which is halfway.
		if (content != null && viewport != null 
				&& content.getHeight() - viewport.getHeight() != 0)
			t = -(1000 * content.getY()) / (content.getHeight() - viewport.getHeight());
		
		super.setHeight(value);
		if (viewport != null)
			viewport.setHeight(value);
		// restore element to the new position
		if (content != null && viewport != null 
			&& content.getHeight() - viewport.getHeight() != 0)
		{
			Widget s = this.content;
			// Removing and re-adding the content rebuilds the bars and their max for the new
			// viewport height. Example: with overflow 200, the 500 thousandths become t 100 and
			// offsetY -100.
			removeAll();
			addChild(s);
			t = t * (content.getHeight() - viewport.getHeight()) / 1000;
			// Content that now fits goes back to homeY.
			if (content.getHeight() > viewport.getHeight())
				offsetY = -t;
			else
				offsetY = homeY;
			content.setY(offsetY);
			if (verticalBar != null)
				verticalBar.setValue(-content.getY());
		}
		
	}

	public final void setWidth(int value) {
		super.setWidth(value);
		if (viewport != null)
			viewport.setWidth(value);
	}
	
	public final void onResize() {
		super.onResize();
		// The viewport leaves room for the bars that are shown.
		viewport.setSize(getWidth() - (verticalBar != null ? verticalBar.getWidth() : 0),
				getHeight() - (horizontalBar != null ? horizontalBar.getHeight() : 0));
	}
	
	/**
	 * Pixels per tick for held scroll keys. It grows by one on each tick that scrolls, is capped
	 * at 16, and drops back to 4 on a tick with no key scroll.
	 */
	private int scrollStep = 1;
	
	public final void requestRelayout(Widget element, boolean recalculate)
	{
		// check in which area element is
		if (content != null)
		{
			// The visible band of the content runs from -content.getY() to viewport height -
			// content.getY(). Example: viewport 200, content y -50, element at 230 with height 30
			// ends at 260 > 250, so offsetY becomes 200 - 230 - 30 = -60. The top check runs
			// second, so it wins for elements taller than the viewport.
			if (element.getYOffsetFrom(content, true) + element.getHeight() 
					> viewport.getHeight() - content.getY())
				offsetY = viewport.getHeight() - element.getYOffsetFrom(content, true) - element.getHeight();
			
			if (element.getYOffsetFrom(content, true) < -content.getY())
				offsetY = -element.getYOffsetFrom(content, true);
			
			
			if (element.getX() + element.getWidth() > viewport.getWidth() - content.getX())
				offsetX = viewport.getWidth() - element.getX() - element.getWidth();
			
			if (element.getX() < -content.getX())
				offsetX = -element.getX();
		}
		// With recalculate the content jumps to the target at once. Otherwise tick animates toward
		// it.
		if (recalculate)
		{
			content.setX(offsetX);
			content.setY(offsetY);
		}
	}
	
	public final void tick()
	{
		super.tick();
		
		if (content != null) // we have some content to display
		{
			int previousStep = scrollStep;
			// Held keys move the content directly and clamp it between viewportSize - contentSize
			// and 0. The target is set to the same place, so the smoothing below has no work on
			// that axis.
			if (horizontalKeys)
			{
				if ((MainCanvas.keyState & 0x80) > 0) // KEY_RIGHT
				{
					if (content.getWidth() > viewport.getWidth())
					{
						// Scroll right
						content.setX(content.getX() + scrollStep);
						scrollStep++;
						if (content.getX() > 0)
							content.setX(0);

						if (horizontalBar != null)
							horizontalBar.setValue(-content.getX());

						offsetX = content.getX();
					}
				}
				else if ((MainCanvas.keyState & 8) > 0) // KEY_LEFT
				{
					if (content.getWidth() > viewport.getWidth())
					{
						// Scroll left
						content.setX(content.getX() - scrollStep);
						scrollStep++;
						if (content.getX() < -content.getWidth() 
								+ viewport.getWidth())
							content.setX(-content.getWidth()
									+ viewport.getWidth());

						if (horizontalBar != null)
							horizontalBar.setValue(-content.getX());

						offsetX = content.getX();
					}
				}	
			}
			
			if (verticalKeys)
			{
				if ((MainCanvas.keyState & 0x20) > 0) // KEY_DOWN
				{
					if (content.getHeight() > viewport.getHeight())
					{
						// Scroll down
						content.setY(content.getY() - scrollStep);
						scrollStep++;
						if (content.getY() < -content.getHeight() 
								+ viewport.getHeight())
							content.setY(-content.getHeight() 
									+ viewport.getHeight());

						if (verticalBar != null)
							verticalBar.setValue(-content.getY());

						offsetY = content.getY();
					}
				}
				else if ((MainCanvas.keyState & 2) > 0) // KEY_UP
				{
					if (content.getHeight() > viewport.getHeight())
					{
						// Scroll up
						content.setY(content.getY() + scrollStep);
						scrollStep++;
						if (content.getY() > 0)
							content.setY(0);

						if (verticalBar != null)
							verticalBar.setValue(-content.getY());

						offsetY = content.getY();
					}
				}
			}
			
			// increase scrolling step if user refreshed it
			// decrease it if he stopped
			if (previousStep == scrollStep)
				scrollStep = 4;
			
			// After a release the step starts again from 4, so holding a key speeds up from 4 to
			// 16 pixels per tick.
			scrollStep = Math.min(scrollStep, 16);
			
			// move content smoothly toward the target offset
			if (offsetY != content.getY())
			{
				// The step is a third of the remaining distance but at least 3 pixels, and it
				// never overshoots. Distance 30 gives 10, distance 7 gives 2, raised to 3, and
				// distance 2 gives 3, cut back to 2.
				int 
					direction = MathUtil.sign(offsetY - content.getY()),
					distance = offsetY - content.getY(),
					step = distance / 3;
				if (step >= -2 && step <= 2)
					step = direction*3;
				if (Math.abs(step) > Math.abs(distance))
					step = distance;

				content.setY(content.getY() + step);

				if (verticalBar != null)
					verticalBar.setValue(-content.getY());
			}
			
			if (offsetX != content.getX())
			{
				int
					direction = MathUtil.sign(offsetX - content.getX()),
					distance = offsetX - content.getX(),
					step = distance / 3;
				if (step >= -2 && step <= 2)
					step = direction*3;
				if (Math.abs(step) > Math.abs(distance))
					step = distance;
				content.setX(content.getX() + step);
				if (horizontalBar != null)
					horizontalBar.setValue(-content.getX());
			}
			
		}
		
	}
	
	private boolean horizontalKeys = true, verticalKeys = true;
	
	public final void setVerticalKeys(boolean val)
	{
		this.verticalKeys = val;
	}
	
	/**
	 * A drag only moves the targets, and tick then animates the content. A move of 2 pixels or
	 * less counts 1x. A larger move d counts (d-2)*10/8 tenths, at least 10. Example: d 26 gives
	 * 30 tenths, so the offset moves 78, clamped between viewportSize - contentSize and 0.
	 */
	public final void forwardEvent(Widget what, int x, int y, int x1, int y1, int x2, int y2)
	{
		// simulate some steps to the scroller if it is out of window
		if (content.getWidth() > viewport.getWidth())
		{
			int speed = 10;
			if (Math.abs(x2 - x1) > 2)
				speed = Math.max((Math.abs(x2 - x1) - 2) * 10 / (12 - 4), 10);
			offsetX += speed * (x2 - x1) / 10;
			if (offsetX < viewport.getWidth() - content.getWidth())
				offsetX = viewport.getWidth() - content.getWidth();
			if (offsetX > 0)
				offsetX = 0;
		}
		if (content.getHeight() > viewport.getHeight())
		{
			int speed = 10;
			if (Math.abs(y2 - y1) > 2)
				speed = Math.max((Math.abs(y2 - y1) - 2) * 10 / (12 - 4), 10);
			offsetY += speed * (y2 - y1) / 10;
			if (offsetY < viewport.getHeight() - content.getHeight())
				offsetY = viewport.getHeight() - content.getHeight();
			if (offsetY > 0)
				offsetY = 0;
		}
	}
	
}
