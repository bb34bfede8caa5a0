/*
 * Turns a text input into an option selector that cycles through its entries: the shown text is
 * the entry of the options array at the selected index. While the field is selected, key codes -3
 * and -4 step backward and forward with wraparound, and so do taps on the outer parts of the
 * field. Arrows are painted at both ends. Each change sets the text, accepts it and tells an
 * optional listener the new index. Selecting the field turns its editor off and resets the main
 * screen's input mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import sky.AppMain;

public final class ChoiceField extends unnamed.TextInputField implements Editable {

  private String[] options = null;
  /**
   * The index stays -1 until setOptions supplies a non-empty array.
   */
  private int selectedIndex = -1;
  private ItemStateListener listener;

  public ChoiceField(Container parentContainer, String name, Font font, int width, int height, boolean autoSize, boolean autoHeight, int vertical, int maximum, int x, int y, boolean autoX, boolean autoY, int border, int margin) {
    super(parentContainer, name, "", 1000, 0, font, width, -1, true, false, 0, 1, x, 0, true, autoY, Graphics.TOP | Graphics.LEFT, 0);
    this.setFocusable(true);
    this.setAutoMode(false);
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  public final void setOptions(String[] options) {
    // This always jumps to the first option and notifies the listener. An empty array leaves the
    // index and the text unchanged.
    this.options = options;
    this.selectIndex(0);
  }

  public final void selectIndex(int index) {
     // A null options array or an out-of-range index is ignored, and the listener is not called.
     if (options!=null && index>=0 && index<options.length) {
       this.selectedIndex = index;
       this.setTextSilently(options[index]);
      this.acceptText(options[index]);
         if (this.listener!=null) {
           listener.onItemSelected(this.selectedIndex);
         }
     }
  }

  public final boolean setSelected(boolean selected) {
    // The editor is switched off whether or not the selection takes hold, so the field is cycled
    // instead of typed into.
    this.editor.setActive(false);
    AppMain.mainScreen.setInputMode(0);

    if (this.focusable) {
      this.selected = selected;
      return selected;
    } else {
      this.selected = false;
      return false;
    }
  }

  public final boolean handleKey(int keyCode) {
    if (this.isSelected()) {
      switch (keyCode) {
        case -3 : {
          this.selectPrevious();
          return true;
        }
        case -4 : {
          this.selectNext();
          return true;
        }
      }
    }
    return false;
  }

  // Selects the previous option, wrapping around to the last one
  private void selectPrevious() {
    // With three options, index 0 goes to 2. An index of -1 also lands on the last option.
    if (this.selectedIndex>0) {
      this.selectIndex(this.selectedIndex - 1);
    } else {
      this.selectIndex(options.length - 1);
    }
  }

  private void selectNext() {
    // From the last option it wraps to 0, so with three options index 2 goes to 0.
    if (this.selectedIndex<options.length - 1) {
      this.selectIndex(this.selectedIndex + 1);
    } else {
      this.selectIndex(0);
    }
  }

  public final void paintContent(Graphics g) {
    super.paintContent(g);
    if (this.isSelected()) {
      g.setColor(0);
      for (int i = 0; i < sky.AppConstants.arrowCount; i++) {
        // Each pass draws one column of two triangles, i pixels inward and 1 + 2i pixels tall,
        // centred in the area below the title. The narrow tips sit at the edges, so the arrows
        // point outward.
        g.fillRect(sky.AppConstants.arrowInset + i,
                 this.titleItem.getHeight() + (this.getHeight() - this.titleItem.getHeight()) / 2 - i,
                 1, 1 + 2 * i);
        g.fillRect(this.getWidth() - sky.AppConstants.arrowInset - i,
                 this.titleItem.getHeight() + (this.getHeight() - this.titleItem.getHeight()) / 2 - i,
                 1, 1 + 2 * i);
      }
    }
  }

  public final void forwardEvent(Widget source, int x, int y, int clickX, int clickY) {
    if (this.isSelected()) {
      // A tap left of 35% of the width steps back, and a tap right of 65% steps forward. On a
      // 100-pixel field, taps from 35 to 65 do nothing while the field is selected.
      if (clickX < this.getWidth() * 35 / 100 ) {
        this.selectPrevious();
      } else if(clickX > this.getWidth() * 65 / 100){
        this.selectNext();
      }
    } else {
      super.forwardEvent(source, x, y, clickX, clickY);
    }
  }
  public final void setListener(ItemStateListener listener) {
    this.listener = listener;
  }

}
