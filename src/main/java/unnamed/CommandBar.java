/*
 * Draws the soft-key bar along the bottom of its parent. It holds up to two commands, each shown
 * as a label button at the left or right edge. setCommands clears the bar and rebuilds the buttons
 * from the command labels. The getters return the commands so a caller can map a key or tap back
 * to them. The gradient background is built at construction and again on each resize, so it
 * matches the bar's size.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import sky.AppConstants;

public final class CommandBar extends Frame {
  private Image backgroundImage;

  private Command leftCommand;
  private Command rightCommand;

  private CommandButton leftButton;
  private CommandButton rightButton;

  public CommandBar(Container parentContainer,
                    int x,
                    int y,
                    int width,
                    int height,
                    boolean autoX,
                    boolean autoY,
                    boolean autoW,
                    boolean autoH,
                    int anchor) {
    // With autoY and autoW on, y 100 and BOTTOM anchoring, the bar spans the parent's width with
    // its bottom edge on the parent's bottom. Only the height argument is used.
    super(parentContainer, 0, 100, 100, height, false, true, true, false, Graphics.LEFT | Graphics.BOTTOM);
    if(this.backgroundImage==null){
      this.buildBackground();
    }
  }

  public final void setCommands(Command left, Command right){
    // All children are removed first so old buttons do not pile up. A null command leaves its side
    // empty, and its stored command becomes null.
    this.removeAll();

    this.leftCommand = left;
    this.rightCommand = right;

    if(left!=null){
      // The left button is 4 pixels shorter than the bar, centred vertically at 50% and anchored
      // 2% from the left.
      this.leftButton = new CommandButton(this, left.getLabel(), MainCanvas.smallFont, AppConstants.commandWidth, this.getHeight() - 4, true, false, 0, 2, 50, true, true, Graphics.VCENTER | Graphics.LEFT, 0xFFFFFF);
      this.addChild(leftButton);
    }

    if(right!=null){
      // The right button mirrors the left one, anchored by its right edge at 98%.
      this.rightButton = new CommandButton(this, right.getLabel(), MainCanvas.smallFont, AppConstants.commandWidth, this.getHeight() - 4, true, false, 0, 98, 50, true, true, Graphics.VCENTER | Graphics.RIGHT, 0xFFFFFF);
      this.addChild(rightButton);
    }
  }

  public final Command getLeftCommand(){
    return this.leftCommand;
  }
  public final Command getRightCommand(){
    return this.rightCommand;
  }

  public final void paintContent(Graphics g){
    // If no background image exists, the bar falls back to a flat fill.
    if(this.backgroundImage!=null){
      g.drawImage(this.backgroundImage, 0, 0, 0);
    } else {
      g.setColor(sky.AppConstants.backgroundColor);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
    g.setColor(0x390C5);
    g.fillRect(0, 0, this.getWidth(), 1);
    g.fillRect(0, this.getHeight() - 1, this.getWidth(), 1);
    g.setColor(0x880F16);
  }

  private void buildBackground(){
    backgroundImage = Image.createImage(this.getWidth(), this.getHeight());
    Graphics bcg = backgroundImage.getGraphics();
    bcg.drawImage(ImageUtil.createGradient(this.getWidth(), this.getHeight(), 0x32B2E3, 0x4A0DB), 0, 0, 0);
  }

  public final void onResize(){
    super.onResize();
    this.buildBackground();
  }
}
