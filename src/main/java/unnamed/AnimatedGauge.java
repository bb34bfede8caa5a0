/*
 * Draws a progress bar with no end point. A cached strip 120% as wide as the gauge is drawn twice,
 * side by side, at a sliding offset, so it seems to scroll forever. Each tick moves the offset 5
 * pixels and wraps it. paintContent draws the current position and then a border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sky.AppConstants;

public final class AnimatedGauge extends Frame {
  private Image image;
  private int offset = 0;

  public AnimatedGauge(Container parentContainer) {
    super(parentContainer, 50, 0, AppConstants.frameWidth * 75 / 100, MainCanvas.largeFont.getHeight(), true, false, true, false, Graphics.TOP | Graphics.HCENTER);
    buildImage();
  }

  public AnimatedGauge(Container parentContainer, int x, int y, int width, int height, 
                       boolean autoX, boolean autoY, boolean autoW, boolean autoH, int anchor) {
    super(parentContainer, x, y, width, height, autoX, autoY, autoW, autoH, anchor);
    buildImage();
  }

  public final void paintContent(Graphics g) {
    g.drawImage(image, offset, 0, 0);
    // The second copy sits one image width to the left, so it fills the gap that the first copy
    // leaves as the offset grows.
    g.drawImage(image, offset - image.getWidth(), 0, 0);
    g.setColor(borderColor);
    g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
  }

  public final void tick() {
    offset = offset + 5;
    // The wrap keeps the offset within the image width. With width 120 and offset 118, one tick
    // gives 123, which wraps to 3.
    if (offset > image.getWidth()) {
      offset = offset - image.getWidth();
    }
  }
  
  private void buildImage() {
    int width = this.getWidth() * 120 / 100;
    // The cache key is built from width and height, so gauges of the same size share one image,
    // and a resize builds a new key.
    String id = "gauge." + width +"." + this.getHeight();
    if (ImageUtil.cache.get(id)!=null) {
      this.image = (Image)ImageUtil.cache.get(id);
    } else {
      this.image = Image.createImage(width, this.getHeight());
      Graphics g = image.getGraphics();
      
      g.setColor(0x84C9F9);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      
      g.drawImage(ImageUtil.createGradient(this.getWidth() * 50 / 100, this.getHeight(),
            0x84C9F9, 0x107DC8, 2), this.getWidth() / 2, 0, 0);
      ImageUtil.cache.put(id, image);
    }
  }
  
  public final void onResize() {
    this.buildImage();
    super.onResize();
  }
}
