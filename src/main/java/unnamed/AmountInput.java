/*
 * Builds an amount entry row: a frame holding a whole-part input and a narrower sub-part input
 * side by side, with an optional name label above them. Both inputs are added to the caller's
 * focus list, so navigation stops on them and not on the frame. The Editable settings are passed
 * to both inputs together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import sky.AppConstants;
import sky.Strings;

public final class AmountInput extends Frame implements unnamed.Editable {
  private TextInputField wholeField;
  private TextInputField subField;

  public AmountInput(Container parentContainer, FocusList focusList, String name, String type) {
    // The height of 1 is a placeholder that is replaced below once the child heights are known.
    super(parentContainer, AppConstants.frameX, 0, AppConstants.frameWidth, 1,true, false, true, false, Graphics.TOP | Graphics.LEFT);
    // The type is put in front of the localized label with a space between, so type "Cash" gives
    // "Cash " plus the label. With a null type the label stands alone.
    this.wholeField = new TextInputField(this, (type!=null?type+" ":"") +Strings.getInstance().getString("wholeAmount"), "", 4, 1, MainCanvas.largeFont, 50, -1, true, false, 0, 4, 0, 0, true, false, Graphics.TOP | Graphics.LEFT, 0);
    this.subField = new TextInputField(this, Strings.getInstance().getString("subAmount"), "", 2, 1, MainCanvas.largeFont, 40, -1, true, false, 0, 4, 60, 0, true, false, Graphics.TOP | Graphics.LEFT, 0);
    this.wholeField.setHintText("0");
    this.subField.setHintText("00");
    // With a name, the label takes the top row and both inputs move down by its height, so the
    // frame height becomes the label height plus one input row.
    if (name!=null) {
      TextItem nameField = new TextItem(this, name, MainCanvas.smallFont, 100, true, 0, 4);
      this.addChild(nameField);
      this.setHeight(nameField.getHeight() + this.wholeField.getHeight());
      this.wholeField.setY(nameField.getHeight());
      this.subField.setY(nameField.getHeight());
    } else {
      this.setHeight(this.wholeField.getHeight());
    }
    this.addChild(this.wholeField);
    this.addChild(this.subField);
    focusList.addChild(this.wholeField);
    focusList.addChild(this.subField);
  }

  public final String getWholeAmount() {
    return this.wholeField.getText();
  }

  public final String getSubAmount() {
    return this.subField.getText();
  }

  /**
   * As TimeInput: both fields, not the frame, which would be a focus stop with no highlight.
   */
  public final void setFocusable(boolean focusable) {
    this.wholeField.setFocusable(focusable);
    this.subField.setFocusable(focusable);
  }

  public final void setEditable(boolean editable) {
    this.wholeField.setAutoMode(editable);
    this.subField.setAutoMode(editable);
  }

  /**
   * Only the whole-part field is read here, because setEditable always sets both fields to the
   * same mode.
   */
  public final boolean isEditable() {
    return this.wholeField.isAutoMode();
  }

}
