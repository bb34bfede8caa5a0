/*
 * Builds an hour-and-minute entry: a title line, then an hour field and a minute field joined by a
 * colon, both filled in from the device's current time. The two fields go into the caller's focus
 * list in hour, minute order. The minute field is a MinuteField, which calls back through minuteOf
 * to pad its own text on selection. setEditable and setFocusable act on both fields together.
 */
package unnamed;

import java.util.Calendar;
import javax.microedition.lcdui.Graphics;
import sky.AppConstants;

public final class TimeInput extends Frame implements Editable {
  private TextInputField hourField;
  private TextInputField minuteField;

  public TimeInput(Container parentContainer, FocusList focusList, String title) {
    super(parentContainer,AppConstants.frameX, 0, AppConstants.frameWidth, 1,true, false, true, false, Graphics.TOP | Graphics.LEFT);
    unnamed.TextItem titleField = new unnamed.TextItem(this, title, MainCanvas.smallFont, 100, true, 0, 4);
    this.addChild(titleField);

    Calendar cal = Calendar.getInstance();
    int minute = cal.get(Calendar.MINUTE);
    this.hourField = new TextInputField(this, null, Integer.toString(cal.get(Calendar.HOUR_OF_DAY)), 2, 1, MainCanvas.largeFont, 20, -1, true, false, 0, 4, 0, 100, true, true, Graphics.LEFT | Graphics.BOTTOM, 0);
    // The minute is zero-padded here, so 7 becomes "07", while an hour of 7 stays "7".
    this.minuteField = new MinuteField(this, this, null, (minute<10?"0":"") + minute, 2, 1, MainCanvas.largeFont, 20, -1, true, false, 0, 4, 26, 100, true, true, Graphics.LEFT | Graphics.BOTTOM, 0);
    this.hourField.setHintText("0");
    this.minuteField.setHintText("00");
    // The height is the title plus the gap plus one input row. Both fields sit at 100% with bottom
    // anchoring, so they rest on the frame's bottom edge.
    this.setHeight(titleField.getHeight() + AppConstants.gap + this.hourField.getHeight());
    this.addChild(this.hourField);
    this.addChild(this.minuteField);
    // The colon is centred at 23% across, between the hour field at 0% and the minute field at
    // 26%. Vertically it sits at the hour field's middle as measured at this point.
    this.addChild(new unnamed.TextItem(this, ":", MainCanvas.largeFont, 10, true, 0, 1, 23, this.hourField.getDrawY() + this.hourField.getHeight() / 2, true, false, Graphics.VCENTER | Graphics.HCENTER));
    focusList.addChild(this.hourField);
    focusList.addChild(this.minuteField);
  }

  public final String getHour() {
    return this.hourField.getText();
  }

  public final String getMinute() {
    return this.minuteField.getText();
  }

  /**
   * Applies focusability to both fields, so the group is focusable or not as one. The frame stays
   * unfocusable: it is in the focus list after its fields and would be a stop with no highlight.
   */
  public final void setFocusable(boolean focusable) {
    this.hourField.setFocusable(focusable);
    this.minuteField.setFocusable(focusable);
  }

  public final void setEditable(boolean editable) {
    this.minuteField.setAutoMode(editable);
    this.hourField.setAutoMode(editable);
  }

  public final boolean isEditable() {
    // Only the minute field is read, because setEditable sets both fields the same way.
    return this.minuteField.isAutoMode();
  }

  /**
   * This gives package access for MinuteField, which needs its owner's private minute field.
   */
  static TextInputField minuteOf(TimeInput timeInput) {
    return timeInput.minuteField;
  }
}
