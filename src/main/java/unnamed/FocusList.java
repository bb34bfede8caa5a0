/*
 * Keeps one selected child and moves the selection with up and down keys (-1 and -2). It skips
 * children that are not focusable and, while something is selected and the list is unlocked,
 * children that are not painting. Selecting deselects the old child, asks the new one to relayout,
 * and notifies the SelectionListener2 if the child accepts selection. The list starts hidden and
 * zero-sized, and focus gain or loss toggles the selected child's state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusList extends Container {

    private boolean keysEnabled = true;
    private boolean wrap = false;
    private boolean ready = false;
    /**
     * Index into children of the current selection; the checks against -1 treat -1 as nothing
     * selected.
     */
    private int selectedIndex;
    private boolean locked = false;
    private SelectionListener2 listener = null;

    public FocusList() {
        this.setSize(0, 0);
        this.setVisible(false);
    }

    /**
     * Unlike Container.addChild, this does not set the child's parent to this list.
     */
    public final void addChild(Widget widget) {
        this.children.addElement(widget);
    }

    /**
     * Same as selectAt without an immediate relayout.
     */
    public final boolean selectIndex(int index) {
        return this.selectAt(index, false);
    }

    /**
     * Steps from index in the direction of travel, compared with the current selection, until it
     * finds a usable child, and returns false on reaching an end. With selection 2 and unfocusable
     * children 3 and 4 out of 6, selectAt(3) tries 3 and 4, then selects 5. An unusable index
     * equal to the current selection has no direction, so the call returns false.
     */
    public final boolean selectAt(int index, boolean immediate) {
        boolean selected;
        while (true) {
            Widget widget;
            paintingCheck:
            {
                focusableCheck:
                {
                    if (index < 0) {
                        return false;
                    }
                    if (index >= this.children.size()) {
                        return false;
                    }
                    widget = (Widget) this.children.elementAt(index);
                    if (widget.isFocusable()) {
                        break focusableCheck;
                    }
                    // skip non-focusable items in the direction of travel
                    if (index > this.selectedIndex) {
                        if (index + 1 < this.children.size()) {
                            ++index;
                            continue;
                        }
                    } else if (index < this.selectedIndex && index - 1 >= 0) {
                        --index;
                        continue;
                    }
                    return false;
                }
                // Children that are not painting are skipped the same way, unless nothing is
                // selected yet or the list is locked. Any such skip also clears immediate.
                if (!widget.isPainting() && this.selectedIndex != -1 && !this.locked) {
                    if (index > this.selectedIndex) {
                        if (index + 1 < this.children.size()) {
                            ++index;
                            immediate = false;
                            continue;
                        }
                    } else if (index < this.selectedIndex && index - 1 >= 0) {
                        --index;
                        immediate = false;
                        continue;
                    }
                    return false;
                }
                break paintingCheck;
            }
            // The old child is deselected only while the stored index is still in range.
            if (this.children.size() > 0 && this.selectedIndex >= 0 && this.selectedIndex < this.children.size() && this.children.elementAt(this.selectedIndex) != null) {
                ((Widget) this.children.elementAt(this.selectedIndex)).setSelected(false);
            }
            this.selectedIndex = index;
            ((Widget) this.children.elementAt(index)).requestRelayout(null, immediate);
            selected = ((Widget) this.children.elementAt(index)).setSelected(true);
            if (selected && this.listener != null) {
                this.listener.notifySelected();
            }
            break;
        }
        return selected;
    }

    public final boolean selectComponent(Widget widget) {
        int index = this.children.indexOf(widget);
        if (index < 0) {
            // Only children already in the list can be selected.
            throw new IllegalArgumentException("Element cannot be selected because it isn't exist on the list.");
        }
        return this.selectAt(index, false);
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final Widget getSelected() {
        if (this.selectedIndex >= 0 && this.selectedIndex < this.children.size()) {
            return (Widget) this.children.elementAt(this.selectedIndex);
        }
        return null;
    }

    public final boolean handleKey(int keyCode) {
        if (this.keysEnabled) {
            switch (keyCode) {
                case -1:
                {
                    // Moving past either end returns false unless wrapping is on.
                    if (this.selectedIndex > 0) {
                        return this.selectAt(this.selectedIndex - 1, false);
                    }
                    if (wrap) {
                        return this.selectAt(this.children.size() - 1, false);
                    }
                    return false;
                }
                case -2:
                {
                    if (this.selectedIndex < this.children.size() - 1) {
                        return this.selectAt(this.selectedIndex + 1, false);
                    }
                    if (wrap) {
                        return this.selectAt(0, false);
                    }
                    return false;
                }
                default:
                    break;
            }
        }
        // Any other key, or any key while keysEnabled is off, goes unhandled so other widgets can
        // take it.
        return false;
    }

    public final void paintContent(Graphics g) {
        g.setColor(0xff0000);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * An empty override, so unlike Container this list does not paint its children.
     */
    public final void paintOverlay(Graphics g) {
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void onResize() {
        // Relayouts around the selected child immediately.
        this.requestRelayout(this.getSelected(), true);
    }

    public final void onFocusGained() {
        if (this.children.size() > 0) {
            ((Widget) this.children.elementAt(this.selectedIndex)).setSelected(true);
        }
    }

    public final void onFocusLost() {
        if (this.children.size() > 0) {
            ((Widget) this.children.elementAt(this.selectedIndex)).setSelected(false);
        }
    }

    public final void setListener(SelectionListener2 listener) {
        this.listener = listener;
    }

    public final void setWrapping(boolean wrap) {
        this.wrap = wrap;
    }
}
