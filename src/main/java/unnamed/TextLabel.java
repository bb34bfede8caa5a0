/*
 * Creates a text item sized to the shared frame width and left-aligned at the frame margin, and
 * can add itself to the container. The shorter constructors default to the small font and colour
 * 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import sky.AppConstants;

public final class TextLabel extends unnamed.TextItem {
  public TextLabel(Container con, String text, boolean add) {
    this(con, text, MainCanvas.smallFont, 0, add);
  }
  public TextLabel(Container con, String text, int color, boolean add) {
    this(con, text, MainCanvas.smallFont, color, add);
  }

  public TextLabel(Container con, String text, Font font, boolean add) {
    this(con, text, font, 0, add);
  }

  public TextLabel(Container con, String text, Font font, int color, boolean add) {
    super(con, text, font, AppConstants.frameWidth, true, 0, 4, AppConstants.frameX, 0, true, false, Graphics.LEFT | Graphics.TOP, color);
    // When add is false, the caller must add the label to a container itself.
    if (add)
      con.addChild(this);
  }
}
