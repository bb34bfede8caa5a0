package unnamed;

import java.util.Vector;

/**
 * Stacks children top to bottom in the order they are added, with spacing between them, and keeps
 * one selected index.
 */
public class ItemList extends Frame
{
	private int nextY;
	protected int selectedIndex = -1;
	private int spacing;
	private FocusList listener = null;
	
	public ItemList(Container parent, int x, int y, int width, int height, boolean autoX, boolean autoY, boolean autoWidth, int spacing, int align)
	{
		super(parent, x, y, width, 0, autoX, autoY, autoWidth, false, align);	
		nextY = 0;
		this.selectedIndex = -1;
		this.spacing = spacing;
	}
		
	public final void addChild(Widget element)
	{
		super.addChild(element);
		// set item position on the list
		element.setAutoY(false);
		
		// set position
		if (children.size() > 1)
		{
			element.setY(nextY + spacing);
			nextY += element.getHeight() + spacing;
		}
		else
		{
			element.setY(nextY);
			nextY += element.getHeight();
		}
				
		// increase height of group
		if (getHeight() < nextY)
			setHeight(nextY);
	}
	
	public final void removeAll()
	{
		super.removeAll();
		nextY = 0;
		this.selectedIndex = -1;
	}
	
	public final void removeChild(Widget what)
	{
		// An item removed above the selection moves the selected index up with its item.
		if (indexOf(what) >= 0 && indexOf(what) < this.selectedIndex)
			this.selectedIndex--;
		super.removeChild(what);
		// Restacks the remaining items to close the gap.
		rebuild();
	}
	
	private Widget getSelectedItem()
	{
		// An index out of range, including -1, returns null.
		try  // if list is empty, the exception will be assigned
		{
		return getChild(this.selectedIndex);
		}
		catch (Throwable e)
		{
			return null;
		}
	}
	
	public final int getSelectedIndex()
	{
		return this.selectedIndex;
	}
	
	public final int size()
	{
		return this.children.size();
	}
	
	public final boolean selectNext(final boolean executeEvents)
	{
		// Wraps around at either end; an empty list has nothing to select.
		if (this.selectedIndex < this.children.size() - 1)
			return selectIndex(this.selectedIndex + 1);
		return selectIndex(this.children.size() > 0 ? 0 : -1);
	}
	
	public final boolean selectPrevious(final boolean executeEvents)
	{
		if (this.selectedIndex > 0)
			return selectIndex(this.selectedIndex - 1);
		return selectIndex(this.children.size() - 1);
	}
	
	/**
	 * Skips unfocusable items in the direction away from the current selection. It returns false
	 * if none can be reached, or if the target is not painting while something is selected. An
	 * index of -1 clears the selection.
	 */
	public final boolean selectIndex(int index)
	{
		Widget f = null;
		
		// find first element which is focusable
		// or in other words,
		// find first element that can be choosed.
		
		while (index >= 0)
		{
			f = (Widget) this.children.elementAt(index);
			if (f.isFocusable() == false)
			{
				if (index > this.selectedIndex)
				{
					if (index + 1 < this.children.size())
						index++;
					else
						return false;
				}
				else if (index < this.selectedIndex)
				{
					if (index - 1 >= 0)
						index--;
					else
						return false;
				}
				else
					return false;

			}
			else if (!f.isPainting() && this.selectedIndex != -1)
				return false;
			else break;
		}
		if (children.size() > 0
				&& selectedIndex >= 0
				&& selectedIndex < children.size()
				&& this.children.elementAt(selectedIndex) != null)
			((Widget) this.children.elementAt(selectedIndex)).setSelected(false);
		this.selectedIndex = index;
		if (index >= 0)
			return ((Widget) this.children.elementAt(index)).setSelected(true);
		else
			return false;
	}
	
	/**
	 * Rebuild content of the item list.
	 * It will remove every element from the list and add it again (using addChild() method.)
	 * Works good with focus support.
	 */
	public void rebuild()
	{
		Widget f = getSelectedItem();
		Vector v = this.children;
		// A fresh vector makes addChild lay out every item again from the top.
		this.children = new Vector();
		nextY = 0;
		
		// add every item
		for (int i = 0; i < v.size(); i ++)
			addChild((Widget) v.elementAt(i));
		
		// The previous selection is found again by identity and reselected at its new index.
		if (f != null)
		{
			int t;
			if ((t = children.indexOf(f)) < 0)
				throw new IllegalArgumentException("Element cannot be selected because "
					+ "it isn't exist on the list.");
			else
				selectIndex(t);
		}
	}
	
	public final void onResize()
	{
		super.onResize();
		rebuild();
	}
	
	public final void setListener(FocusList listener) 
	{
		this.listener = listener;
	}

	public void forwardEvent(Widget what, int x, int y, int clickX, int clickY)
	{
		if (listener != null)
		{	
			int index = listener.indexOf(what);
			if (what.isFocusable() && index >= 0)
			{
				// The listener's list takes precedence. Tapping its selected item acts as key -5;
				// tapping another item only selects it.
				if (listener.getSelectedIndex() == index) // there is some focused event
				{
					MainCanvas.instance.handleKeyCode(-5);
				}
				else
					listener.selectIndex(index);
				return;
			}
		}

		int index = indexOf(what);
		if (what.isFocusable() && index >= 0)
		{
			if (this.selectedIndex == index) // there is some focused event
			{
				handleKey(-5);
			}
			else
				selectIndex(index);
		}
		else
			super.forwardEvent(what, x, y, clickX, clickY);
	}
	
}
