/*
 * Defines the base of the widget tree: position, size, alignment, selection, focus, visibility,
 * painting and pointer dispatch. Position and size are either pixels or, with the auto flags,
 * percentages of the parent's size resolved on every read, so the parent must be set first.
 * Alignment shifts the resolved position to the draw origin. paint translates and clips to that
 * box, calls paintContent and paintOverlay, then restores the caller's state. Events and relayout
 * requests travel up through parent links.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    private int x = 0;
    private int y = 0;
    private int w = 0;
    private int h = 0;
    /**
     * Alignment names the point of the widget that x and y refer to. getDrawX and getDrawY turn it
     * into the top-left corner.
     */
    private int alignment = Graphics.LEFT | Graphics.TOP;

    /**
     * These fields hold the caller's translation and clip so that paint can restore them at the
     * end.
     */
    private int translateX = 0;
    private int translateY = 0;
    private int clipRectW = 0;
    private int clipRectH = 0;
    private int clipRectX = 0;
    private int clipRectY = 0;

    protected boolean selected = false;
    protected boolean focusable = false;

    private boolean visible = true;
    protected boolean enabled = true;

    private boolean autoW = false;
    private boolean autoH = false;
    private boolean autoX = false;
    private boolean autoY = false;

    private Container parent = null;

    /**
     * This records whether the last paint found a clip that was not empty, and isPainting reads
     * it.
     */
    private boolean painting = true;

    public Widget(int w, int h){
        super();
        this.setWidth(w);
        this.setHeight(h);
    }

    public Widget(){
        super();
        this.parent=null;
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        // The caller's state is saved first so it can be put back exactly after drawing into a
        // moved, narrower clip.
        translateX = g.getTranslateX();
        translateY = g.getTranslateY();
        clipRectX = g.getClipX();
        clipRectY = g.getClipY();
        clipRectW = g.getClipWidth();
        clipRectH = g.getClipHeight();

        g.translate(this.getDrawX(), this.getDrawY());
        // clipRect intersects with the current clip, so the widget is limited to its own box
        // within the area its parent allowed.
        g.clipRect(0, 0,
                   this.getWidth(), this.getHeight());
        // A widget entirely outside the clip skips paintContent and paintOverlay and is marked as
        // not painting.
        if (g.getClipWidth()>0 && g.getClipHeight()>0) {
          this.painting = true;
          this.paintContent(g);
          this.paintOverlay(g);
        } else {
          this.painting = false;
        }
        // Translating by the difference returns to the saved origin, whatever translations
        // paintContent made.
        g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
        g.setClip(clipRectX, clipRectY, clipRectW, clipRectH);
    }

    public abstract void paintContent(Graphics g);
    public void paintOverlay(Graphics g){

    }

    public boolean handleKey(int keyCode){
        return false;
    }

    // Returns this widget when the pointer lies within its bounds, otherwise null
    public Widget handlePointer(int startX, int startY, int lastX, int lastY, int currentX, int currentY, boolean released){
        if(this.enabled){
            // The start and current points, in local coordinates, are tested against the box from
            // 0,0 to width,height.
            if(FormHelper.intersects(startX, startY, currentX, currentY, 0, 0, this.getWidth(), this.getHeight())){
                if(released){
                    // On release, the start and final points are sent. A tap at (3,4) released at
                    // (3,4) forwards x 3, y 4, clickX 3, clickY 4.
                    this.forwardEvent(this, startX, startY, currentX, currentY);
                } else {
                    // Before release the drag event is forwarded only if the pointer moved since its
                    // last position.
                    if(currentX!=lastX || currentY!=lastY) {
                        this.forwardEvent(this, startX, startY, lastX, lastY, currentX, currentY);
                    }
                }
                // The widget is returned on a hit even when no drag event was sent because the
                // pointer had not moved.
                return this;
            }
        }
        return null;
    }

    /**
     * By default an event goes to the parent unchanged, keeping the first source, so a container
     * higher up can act on it. With no parent, the event is dropped.
     */
    public void forwardEvent(Widget source, int x, int y, int clickX, int clickY) {
        if (this.parent!=null) {
            this.parent.forwardEvent(source, x, y, clickX, clickY);
        }
    }

    public void forwardEvent(Widget source, int x, int y, int lastClickX, int lastClickY, int clickX, int clickY) {
        if (this.parent!=null) {
            this.parent.forwardEvent(source, x, y, lastClickX, lastClickY, clickX, clickY);
        }
    }

    /*
     * Layout properties.
     */

    public final void setPosition(int x, int y){
        this.x = x;
        this.y = y;
    }

    public final void setX(int x){
        this.x = x;
    }

    public final void setY(int y){
        this.y = y;
    }

    public final int getX(){
        if(this.autoX){
            if(this.parent!=null){
                // For example, x 50 with a 240-pixel-wide parent gives 120, and integer division
                // rounds down.
                return (this.x * this.parent.getWidth()) / 100;
            } else {
                // An auto coordinate without a parent throws, so setParent must be called before
                // any read.
                throw new IllegalArgumentException("Autoposition without parent component");
            }
        } else {
            return this.x;
        }
    }

    public final int getY(){
        if(this.autoY){
            if(this.parent!=null){
                return (this.y * this.parent.getHeight()) / 100;
            } else {
                throw new IllegalArgumentException("Autoposition without parent component");
            }
        } else {
            return this.y;
        }
    }

    /**
     * Adds the getDrawY of this widget and of each ancestor, stopping once the next parent is
     * origin or null. So origin's own offset is not included, and an origin that is not an
     * ancestor gives the offset to the root.
     */
    public final int getYOffsetFrom(Widget origin, boolean start){
        int offset = 0;
        Widget ref = this;
        boolean done = false;
        while (!done) {
          offset = offset + ref.getDrawY();
          ref = ref.parent;
          if (ref == null || ref==origin) {
            done = true;
          }
        }
        return offset;
    }

    public final int getDrawX() {
        int drawX = this.getX();
        // HCENTER subtracts half the width and RIGHT the full width. With x 100 and width 40, that
        // gives 80 centred or 60 right-aligned.
        if ((this.alignment & Graphics.HCENTER) > 0) {
          drawX = drawX - this.getWidth() / 2;
        }
        if ((this.alignment & Graphics.RIGHT) > 0) {
          drawX = drawX - this.getWidth();
        }
        return drawX;
    }
    public final int getDrawY() {
        int drawY = this.getY();
        // VCENTER subtracts half the height and BOTTOM all of it, so a widget at 100% with bottom
        // anchoring ends flush with the parent's bottom.
        if ((this.alignment & Graphics.VCENTER) > 0) {
          drawY = drawY - this.getHeight() / 2;
        }
        if ((this.alignment & Graphics.BOTTOM) > 0) {
          drawY = drawY - this.getHeight();
        }
        return drawY;
    }

    public void requestRelayout(Widget source, boolean immediate) {
        // The first widget that asks is kept as the source while the request climbs to the root.
        if (source==null) {source = this;}
        if (parent!=null) {
          parent.requestRelayout(source, immediate);
        }
    }

    final boolean isPainting() {
      return painting;
    }

    public final void setSize(int w, int h){
        this.setWidth(w);
        this.setHeight(h);
    }

    public void setWidth(int w){
        this.w = w;
    }

    public void setHeight(int h){
        this.h = h;
    }

    public final void setParent(Container parent){
        this.parent = parent;
    }

    public final Container getParent(){
        return this.parent;
    }


    public void onResize(){
        // Noop
    }

    public final int getWidth(){
        if(this.autoW){
            if (this.parent!=null) {
                // Percentages use the parent's resolved size, which may itself be a percentage, so
                // the chain is worked out up to the first ancestor sized in pixels.
                return (this.w * this.parent.getWidth()) / 100;
            } else {
                throw new IllegalArgumentException("Autosize without parent component");
            }
        } else {
            return this.w;
        }
    }

    public final int getHeight(){
        if(this.autoH){
            if(this.parent!=null){
                return (this.h * this.parent.getHeight()) / 100;
            } else {
                throw new IllegalArgumentException("Autosize without parent component");
            }
        } else {
            return this.h;
        }
    }

    public final void setAutoWidth(boolean autoW){
        this.autoW = autoW;
    }

    public final void setAutoHeight(boolean autoH){
        this.autoH = autoH;
    }

    public final void setAutoX(boolean autoX){
        this.autoX = autoX;
    }

    public final void setAutoY(boolean autoY){
        this.autoY = autoY;
    }

    public final void setAutoLayout(boolean autoX, boolean autoY, boolean autoW, boolean autoH){
        this.autoX = autoX;
        this.autoY = autoY;
        this.autoW = autoW;
        this.autoH = autoH;
    }

    public boolean setSelected(boolean selected){
        // A widget that is not focusable refuses selection and is forced to unselected. The return
        // value tells the caller whether the selection took hold.
        if (this.focusable) {
          this.selected = selected;
          return selected;
        } else {
          this.selected = false;
          return false;
        }
    }

    public final boolean isSelected(){
        return selected;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public final boolean isFocusable(){
        return focusable;
    }

    public final void setVisible(boolean visible){
        this.visible = visible;
    }

    public final boolean isVisible(){
        return visible;
    }

    public final void setAlignment(int alignment){
        this.alignment = alignment;
    }

    public final int getAlignment() {
        return this.alignment;
    }

    /**
     * This is the hook for updates over time, which AnimatedGauge uses to advance its animation.
     * The default does nothing.
     */
    public void tick(){
    }
}
