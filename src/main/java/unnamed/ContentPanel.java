/*
 * A container that wraps a single Drawable, sizing itself to it and painting it as its content.
 * The no-argument form starts as an empty panel of zero size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ContentPanel extends Container {

    private Drawable content = null;

    public ContentPanel() {
        this.setSize(0, 0);
    }

    public ContentPanel(Container parent, Drawable content, int x, int y, boolean autoX, boolean autoY, int alignment) {
        this.setParent(parent);
        this.setContent(content);
        this.setAutoX(autoX);
        this.setAutoY(autoY);
        this.setPosition(x, y);
        this.setAlignment(alignment);
    }

    /**
     * The size is copied only here, and a null content keeps the previous size. Paint and size
     * therefore stay in step only through this setter.
     */
    public final void setContent(Drawable content) {
        this.content = content;
        if (content != null) {
            this.setWidth(content.getWidth());
            this.setHeight(content.getHeight());
        }
    }

    public final void paintContent(Graphics g) {
        if (this.content != null) {
            this.content.paint(g);
        }
    }
}
