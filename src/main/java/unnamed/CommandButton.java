/*
 * Renders a command label over a gradient highlight image. The image is static, so every button
 * draws the same one. It is built by the first button constructed while it is null, and it is
 * rebuilt to the size of any button that resizes. Pointer handling returns null, so the button
 * never reports a hit itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sky.AppConstants;

final class CommandButton extends TextItem {

  private static Image highlightImage = null;

  public CommandButton(Container parentContainer, 
                        String text, 
                        Font font, 
                        int width, 
                        int height, 
                        boolean autoWidth, 
                        boolean autoHeight, 
                        int alignment, 
                        int x, 
                        int y, 
                        boolean autoX, 
                        boolean autoY, 
                        int anchor, 
                        int textColor){
    super(parentContainer, text, font, width, true, 0, 1, x, 50, true, true, anchor, 0xFFFFFF);
    // The height is then fixed in pixels. Auto height and height from lines are turned off so the
    // given height holds.
    this.setHeight(height);
    this.setAutoHeight(false);
    this.setHeightFromLines(false);
    if(highlightImage==null){
      this.buildHighlight();
    }
  }

  public final void paintContent(Graphics g){
    if(CommandButton.highlightImage!=null){
      g.drawImage(CommandButton.highlightImage, 0, 0, 0);
    }
    super.paintContent(g);
  }

  /**
   * Returning null means no tap counts as a hit on the button, whatever the coordinates are.
   */
  public final Widget handlePointer(int px, int py, int plx, int ply, int pgx, int pgy, boolean pressed){
    return null;
  }

  public final void onResize(){
    super.onResize();
    this.buildHighlight();
  }

  private void buildHighlight(){
    CommandButton.highlightImage = ImageUtil.createGradient(this.getWidth(), this.getHeight(), 0x176AB, 0x5F97, -1,AppConstants.highlightRadius, 0xFF0000, 0);
  }
}
