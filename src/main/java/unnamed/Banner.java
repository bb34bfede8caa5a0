/*
 * Provides a full-width header frame that paints one of three backgrounds and can hold one title
 * line. setTitle replaces all children with a new text item and sizes the banner to that text plus
 * two thirds of a font line. onResize repeats the same sizing. The style also picks the title
 * colour when setTitle runs, so the style must be set before setTitle for the colours to match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import sky.AppConstants;

public class Banner extends Frame{

  // 0: no background, 1: light style, 2: coloured style
  private int style;

  private TextItem textField;

  public Banner(Container parentContainer, int style){
    super(parentContainer, 0, 0, 100, 0, false, false, true, false, Graphics.TOP | Graphics.LEFT);
    this.style = style;
  }

  public Banner(Container parentContainer, int style, String text, Font font){
    this(parentContainer, style);
    this.setTitle(text, font);
  }

  public final void paintContent(Graphics g){
    // Style 1 paints a flat fill with a one-pixel top line and a two-line bottom edge. Style 2
    // paints a fill with one-pixel top and bottom lines. Style 0 paints no background.
    if(this.style==1){
      g.setColor(0xF7F7F7);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());

      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, this.getWidth(), 1);

      g.setColor(0xC8C8C8);
      g.fillRect(0, this.getHeight() - 2, this.getWidth(), 1);

      g.setColor(0xFFFFFF);
      g.fillRect(0, this.getHeight() - 1, this.getWidth(), 1);
    } else if(this.style==2){
      g.setColor(0x9FDB);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());

      g.setColor(0x33B1E1);
      g.fillRect(0, 0, this.getWidth(), 1);

      g.setColor(0x88BA);
      g.fillRect(0, this.getHeight() - 1, this.getWidth(), 1);
    }
    super.paintContent(g);
  }

  public final void setTitle(String text, Font font){
    // Every child is cleared first, including any added by a subclass, so only the new title
    // remains.
    this.removeAll();
    this.textField = new TextItem(this, text, font, sky.AppConstants.frameWidth, true, 0, 4, sky.AppConstants.frameX, 48, true, true, Graphics.VCENTER | Graphics.LEFT, 0);
    // For example, a 20-pixel text item in a 15-pixel font gives 20 + 30 / 3 = 30.
    this.setHeight(textField.getHeight() + (font.getHeight() * 2) / 3);
    this.addChild(textField);
    if(this.style== 1){
      this.textField.setTextColor(AppConstants.styleOneColor);
    } else if(this.style == 2){
      this.textField.setTextColor(AppConstants.styleTwoColor);
    }
  }

  public final void onResize(){
    super.onResize();
    if(this.textField!=null){
      this.setHeight(textField.getHeight() + (textField.getFont().getHeight() * 2) / 3);
    }
  }

  public final void setAltStyle(int style) {
    this.style = 2;
  }

}
