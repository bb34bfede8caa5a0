/*
 * A widget that holds an ordered Vector of child widgets and fans paint, key, pointer, resize and
 * tick calls out to them. Painting and ticking run first to last, so later children draw on top.
 * Keys and pointer hits are offered last to first, so the topmost child gets the first chance, and
 * the first child to accept stops the search. addChild also makes this container the child's
 * parent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Container extends Widget {

    /**
     * Starts with zero capacity; subclasses such as FocusList add to it directly.
     */
    protected Vector children = new Vector(0);

    public Container() {
    }

    public Container(int w, int h) {
        super(w, h);
    }

    public void addChild(Widget c) {
        children.addElement(c);
        c.setParent(this);
    }

    public final Widget getChild(int index) {
        return (Widget) children.elementAt(index);
    }

    public void removeAll() {
        children.removeAllElements();
    }

    public void removeChild(Widget w) {
        children.removeElement(w);
    }

    public final int indexOf(Widget w) {
        return children.indexOf(w);
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * Draws nothing itself; children are painted in paintOverlay.
     */
    public void paintContent(Graphics g) {
    }

    public void paintOverlay(Graphics g) {
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                g.setColor(0xff0000);
                Widget w = (Widget) children.elementAt(i);
                w.paint(g);
            }
        }
    }

    /**
     * Returns false only when no child consumed the key, letting the caller try elsewhere.
     */
    public boolean handleKey(int key) {
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget w = (Widget) children.elementAt(i);
            if (w.handleKey(key)) {
                return true;
            }
        }
        return false;
    }

    public final Widget handlePointer(int startX, int startY, int lastX, int lastY, int currentX, int currentY,
            boolean released) {
        // Offer the event to the children first, topmost child first, in child coordinates
        if (isVisible() && FormHelper.intersects(startX, startY, currentX, currentY, 0, 0, getWidth(), getHeight())) {
            for (int i = children.size() - 1; i >= 0; i--) {
                Widget w = (Widget) children.elementAt(i);
                // Coordinates are shifted into the child's space, from its drawn (anchored) corner
                // as paint does. For example, a touch at x 30 on a child drawn at x 10 arrives as 20.
                Widget hit = w.handlePointer(startX - w.getDrawX(), startY - w.getDrawY(), lastX - w.getDrawX(), lastY - w.getDrawY(),
                        currentX - w.getDrawX(), currentY - w.getDrawY(), released);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // When no child claims the event, or it falls outside this container's bounds, the Widget
        // handling for the container itself decides the result.
        return super.handlePointer(startX, startY, lastX, lastY, currentX, currentY, released);
    }

    public void onResize() {
        for (int i = 0; i < children.size(); i++) {
            Widget w = (Widget) children.elementAt(i);
            w.onResize();
        }
    }

    public void tick() {
        for (int i = 0; i < children.size(); i++) {
            Widget widget = (Widget) this.children.elementAt(i);
            widget.tick();
        }
    }
}
