/*
 * Provides the minute input of a TimeInput. When its selection changes, it pads a one-digit minute
 * to two digits, so 5 shows as 05. It keeps its owning TimeInput and reaches the minute field
 * through it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MinuteField extends TextInputField {

  private final TimeInput timeInput;

  MinuteField(TimeInput timeInput, 
               Container parentContainer, 
               String name, 
               String text, 
               int maxLen, 
               int inputType, 
               Font font, 
               int width, 
               int lineCount, 
               boolean autoWidth, 
               boolean autoHeight, 
               int lineGap, 
               int textAlignment, 
               int x, 
               int y, 
               boolean autoX, 
               boolean autoY,
               int align,
               int textColor) {
    // The layout is fixed here: no title, at most two characters, 26% from the left and anchored
    // to the bottom.
    super(parentContainer, null, text, 2, 1, font, 20, -1, true, false, 0, 4, 26, 100, true, true, Graphics.LEFT |
          Graphics.BOTTOM, 0);
    this.timeInput = timeInput;
  }

  // Pads a single-digit minute with a leading zero
  public final boolean setSelected(boolean selected) {
    // An empty text also becomes "0", since its length is below 2.
    if (TimeInput.minuteOf(timeInput).getText().length() < 2) {
      TimeInput.minuteOf(timeInput).setTextSilently("0" + TimeInput.minuteOf(timeInput).getText());
    }
    return super.setSelected(selected);
  }

}
