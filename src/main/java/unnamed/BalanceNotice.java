/*
 * Shows a coloured banner with a caption on the left and the balance text on the right. A small
 * animated gauge sits at the right edge. The gauge is shown only while the balance text is empty,
 * so it marks the wait until updateTip supplies a formatted value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import sky.AppConstants;
import sky.Starter;
import sky.Strings;

public final class BalanceNotice extends Banner {

  private AnimatedGauge gauge;
  private TextItem text;

  public BalanceNotice(Container parentContainer) {
    super(parentContainer, 0);
    TextItem captionField = new TextItem(this, Strings.getInstance().getString("balanceIs"),
                                          MainCanvas.smallFont,
                                          AppConstants.frameWidth / 3, true, 0, Graphics.LEFT, AppConstants.frameX, 50, true, true, Graphics.VCENTER | Graphics.LEFT,  0xFFFFFF);
    this.text =  new TextItem(this, Starter.getTipCom().getBalanceText(),
                                          MainCanvas.largeFont,
                                          2 * AppConstants.frameWidth / 3,
                                          true,
                                          0,
                                          Graphics.RIGHT,
                                          100 - AppConstants.frameX,
                                          50,
                                          true,
                                          true,
                                          Graphics.VCENTER | Graphics.RIGHT,
                                          0xFFFFFF);
    // The height is the taller of the two text rows plus one small-font line as padding.
    this.setHeight(Math.max(text.getHeight(), captionField.getHeight())
                   + MainCanvas.smallFont.getHeight());
    this.addChild(captionField);
    this.addChild(text);
    this.gauge = new AnimatedGauge(this, 98, 50, 30, 30, true, true, true, true, Graphics.VCENTER | Graphics.RIGHT);
    this.addChild(gauge);
    // The banner is built with style 0 and is switched here to the coloured style, which
    // paintContent then uses for its background.
    this.setAltStyle(2);
  }

  public final void updateTip(String formatted) {
    // An empty string shows the gauge in place of a value, and any other text hides it. The text
    // is set in both cases, so an empty string also clears the old value.
    if (formatted.length()==0) {
      this.gauge.setVisible(true);
    }else {
      this.gauge.setVisible(false);
    }
    this.text.setText(formatted);
  }
}
