/*
 * Paints a scroll indicator along the right edge of its parent (orientation 2) or the bottom edge
 * (orientation 1). It is one thirtieth of the canvas width thick. The thumb is 40 pixels long, and
 * its position is the current value scaled into the free track length. setMax resets the value to
 * 0, so it must be called before setValue.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Widget {

  /**
   * This is computed once when the class loads, so later canvas width changes do not alter it.
   */
  private static int size = MainCanvas.width / 30;

  // 2: vertical bar, 1: horizontal bar
  private int orientation;

  private int thumbSize = 40;

  private int scrollMaximum = 1000;
  private int scrollValue = 0;

  public ScrollBar(Container parentContainer, int orientation) {
    super();
    this.setParent(parentContainer);
    this.orientation = orientation;
    this.setAutoLayout(true, true, false, false);
    if (orientation == 2) {
      // Only the thickness is fixed. The length is copied from the parent at construction and is
      // not updated by this class.
      this.setSize(size, this.getParent().getHeight());
      this.setPosition(100, 0);
      this.setAlignment(Graphics.TOP | Graphics.RIGHT);
    } else if (orientation == 1) {
      this.setSize(this.getParent().getWidth(), size);
      this.setPosition(0, 100);
      this.setAlignment(Graphics.LEFT | Graphics.BOTTOM);
    }
  }

  public final void paintContent(Graphics g) {
    g.setColor(sky.AppConstants.backgroundColor);
    g.fillRect(0, 0, this.getWidth(), this.getHeight());

    if (orientation == 2) {
      g.setColor(sky.AppConstants.baseColor + 0x050505);
      g.fillRect(1, 0, this.getWidth() - 1, this.getHeight());

      // For example, with height 200, thumb 40 and value 500 of 1000, (500 * 155) / 1000 = 77, so
      // the thumb starts at pixel 78.
      int yOffset = (scrollValue * (this.getHeight() - 5 - thumbSize)) / scrollMaximum;

      g.setColor(0x4A0DB);
      g.fillRect(2, yOffset + 1, this.getWidth() - 4, thumbSize + 2);
      g.drawRect(2, yOffset + 1, this.getWidth() - 4, thumbSize + 2);

    }

    if (orientation == 1) {
      g.setColor(sky.AppConstants.baseColor + 0x101010);
      g.fillRect(1, 0, this.getWidth() - 2, this.getHeight());

      // The horizontal bar uses the same scaling across the width, and the thumb is drawn from
      // xOffset + 3.
      int xOffset = (scrollValue * (this.getWidth() - 5 - thumbSize)) / scrollMaximum;

      g.setColor(0x04F8A);
      g.fillRect(xOffset + 3, 1, thumbSize - 1, this.getHeight() - 5);
      g.drawRect(xOffset + 3, 1, thumbSize - 1, this.getHeight() - 5);

    }
    g.setColor(0x000000);
  }

  public final void setMax(int max) {
    this.scrollMaximum = max;
    this.scrollValue = 0;
  }

  public final void setValue(int value) {
    this.scrollValue = value;
  }
}
