/*
 * Text input widget made of an optional title, a content frame with a pre-rendered background for
 * the focused, normal or disabled state, a TextItem showing the text, and a MultiTapEditor built
 * with this field as its owner. acceptText stores new text, starts the reveal and hide timers and
 * notifies the listener. tick, called repeatedly, advances the editor's cursor blink, expires
 * those timers and redraws the text, masking it for input types 2 and 6. Selecting the field
 * activates the editor when auto mode is on, and an event on a selected field opens the platform
 * TextBox, whose result comes back through TextBoxCommandListener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import sky.AppConstants;
import sky.MainScreen;
import sky.Starter;
import sky.Strings;

/**
 * A single-line or multi-line text input field with multi-tap editing.
 */
public class TextInputField extends Container implements Editable, ValueListener
{
    protected TextItem titleItem;
    private Frame contentArea;
    protected TextItem inputItem;

    private Image normalBackground;
    private Image focusedBackground;
    private Image disabledBackground;

    /**
     * Raw, unmasked text. It is package-visible so TextBoxCommandListener can write the text box
     * result into it.
     */
    String text;
    private int margin = AppConstants.fieldMargin;

    protected MultiTapEditor editor;

    /**
     * Package-visible for TextBoxCommandListener. It may stay null, and every call through it
     * checks that first.
     */
    TextInputListener listener = null;

    private int inputType;
    private int minLength;
    private int maxLength;

    /**
     * Shared flag behind both the auto-mode and editable accessors; when it is false, selecting
     * the field leaves the editor inactive.
     */
    private boolean autoMode = true;

    /**
     * End time of the window in which a masked field shows its last character; -1 while no window
     * is running.
     */
    private long revealUntil = -1L;
    /**
     * Time after which tick sends onTextCancelled once; 0 while nothing is pending.
     */
    private long hideDeadline;

    private String hintText = null;
    private int textColor;
    /**
     * Number of text lines the box holds before the text is bottom-aligned. It stays 0 unless the
     * constructor gets a negative line count.
     */
    private int lineCount;
    private int fullHeight;

    private Font font;

    /**
     * Creates a text input field.
     *
     * @param parent     parent container
     * @param title      label text (null for no label)
     * @param initial    initial text content
     * @param maxLength  maximum character count
     * @param inputType  input type, selects the editing mode and the text box constraints
     * @param font       display font
     * @param width      field width
     * @param lineCount  a negative value fixes the height to that many text lines
     * @param posX       horizontal position relative to parent
     * @param posY       vertical position relative to parent
     * @param alignment  component alignment within parent
     * @param textColor  text color
     */
    public TextInputField(Container parent, String title, String initial, int maxLength,
                          int inputType, Font font, int width, int lineCount, boolean autoWidth,
                          boolean autoHeight, int lineGap, int textAlignment, int posX, int posY,
                          boolean autoX, boolean autoY, int alignment, int textColor)
    {
        setParent(parent);
        setWidth(width);
        setAutoLayout(autoX, autoY, autoWidth, autoHeight);
        setPosition(posX, posY);
        setAlignment(alignment);

        text = initial;
        this.inputType = inputType;
        this.maxLength = maxLength;
        this.textColor = textColor;
        focusable = true;
        this.font = font;

        if (title != null)
        {
            titleItem = new TextItem(this, title, MainCanvas.smallFont, 100, true,
                0, Graphics.LEFT, 0, 0, true, false, Graphics.TOP | Graphics.LEFT);
            titleItem.setTextColor(0);
            addChild(titleItem);
        }

        int boxHeight;
        // A negative count fixes the height to the margins plus that many font lines: with margin
        // 4, count -3 and a 15-pixel font, that is 8 + 45 = 53 pixels. Otherwise the current
        // height is kept. Auto height is turned off in both cases.
        if (lineCount < 0)
        {
            this.lineCount = -lineCount;
            fullHeight = 2 * margin + (-lineCount) * font.getHeight();
            boxHeight = fullHeight;
            setHeight(fullHeight);
            setAutoHeight(false);
        }
        else
        {
            boxHeight = getHeight();
            setAutoHeight(false);
        }

        contentArea = new Frame(this, margin, 100,
            getWidth() - 2 * margin, boxHeight,
            false, true, false, false, Graphics.BOTTOM | Graphics.LEFT);
        addChild(contentArea);

        if (titleItem != null)
        {
            // The title sits above the content box, so the field grows by the title's height plus
            // the spacing.
            setHeight(getHeight() + titleItem.getHeight() + AppConstants.titleSpacing);
        }

        inputItem = new TextItem(contentArea, initial, font, 100, true,
            lineGap, textAlignment, 0, 0, false, false, Graphics.TOP | Graphics.LEFT, textColor);
        inputItem.setMultiline(true);
        inputItem.enableCursor(true);
        contentArea.addChild(inputItem);

        int multiTapMode;
        // The input type selects the multi-tap editor mode. Type 2 shares mode 34 with types 3, 5
        // and 7, and types not listed here get mode 2.
        if (inputType == 1 || inputType == 4 || inputType == 6)
        {
            multiTapMode = 1;
        }
        else if (inputType == 9)
        {
            multiTapMode = 64;
        }
        else if (inputType == 7 || inputType == 3 || inputType == 5)
        {
            multiTapMode = 34;
        }
        else if (inputType == 8)
        {
            multiTapMode = 18;
        }
        else if (inputType == 2)
        {
            multiTapMode = 34;
        }
        else
        {
            multiTapMode = 2;
        }

        editor = new MultiTapEditor(this, multiTapMode, initial, maxLength);
        // Needs contentArea, whose height sizes all three images.
        layoutBackgrounds();
    }

    /**
     * The three state images span the full field width and the content height; onResize calls this
     * again.
     */
    private void layoutBackgrounds()
    {
        normalBackground = ImageUtil.createGradient(
            getWidth(), contentArea.getHeight(),
            0xFFFFFF, 0xFFFFFF, 0x009FDB, AppConstants.cornerRadius, 0xFF0000, 0);
        focusedBackground = ImageUtil.createGradient(
            getWidth(), contentArea.getHeight(),
            0xF9C94B, 0xFEDB67, 0x009FDB, AppConstants.cornerRadius, 0xFF0000, 0);
        disabledBackground = ImageUtil.createGradient(
            getWidth(), contentArea.getHeight(),
            0xEEEEEE, 0xDDDDDD, 0xBBBBBB, AppConstants.cornerRadius, 0xFF0000, 0);
    }

    /** @inheritDoc */
    @Override
    public void paintContent(Graphics g)
    {
        int yOffset = 0;
        if (titleItem != null)
        {
            // Backgrounds start below the title so they line up with the content box.
            yOffset = titleItem.getHeight() + AppConstants.titleSpacing;
        }

        // A non-focusable field draws the disabled image; a focusable one draws the focused image
        // only while selected.
        if (isFocusable())
        {
            if (isSelected())
            {
                g.drawImage(focusedBackground, 0, yOffset, 0);
            }
            else
            {
                g.drawImage(normalBackground, 0, yOffset, 0);
            }
        }
        else if (disabledBackground != null)
        {
            g.drawImage(disabledBackground, 0, yOffset, 0);
        }

        super.paintContent(g);
    }

    public final void acceptText(String newText)
    {
        // A deletion gives the listener a 250 ms quiet period and any other edit 1000 ms, after
        // which tick sends onTextCancelled.
        if (newText.length() < text.length())
        {
            hideDeadline = System.currentTimeMillis() + 250L;
        }
        else
        {
            hideDeadline = System.currentTimeMillis() + 1000L;
        }

        // A deletion ends any reveal. For masked types 2 and 6, any other change shows its last
        // character for a second: going from 'ab' to 'abc' shows '**c' until tick drops the reveal
        // and shows '***'.
        if (newText.length() < text.length())
        {
            revealUntil = -1L;
        }
        else if (!newText.equals(text) &&
            (inputType == 2 || inputType == 6))
        {
            revealUntil = System.currentTimeMillis() + 1000L;
        }

        text = newText;
        refreshDisplay(text);

        if (listener != null)
        {
            listener.onTextAccepted();
        }

        // Relayout happens only while selected, since the text may now span a different number of
        // lines.
        if (selected)
        {
            requestRelayout(null, false);
        }
    }

    public final void acceptInputMode(int inputMode)
    {
        MainScreen.instance.setInputMode(inputMode);
    }

    public final void setListener(TextInputListener l)
    {
        listener = l;
    }

    private void refreshDisplay(String rawText)
    {
        String text;

        // Masked types 2 and 6 show one '*' per character, so 'abc' with no reveal running becomes
        // '***'.
        if (inputType == 2 || inputType == 6)
        {
            text = new String();

            // while the reveal period runs, the last typed character stays visible
            if (revealUntil >= 0L)
            {
                for (int i = 0; i < rawText.length() - 1; i++)
                {
                    text = new StringBuffer().append(text).append("*").toString();
                }

                if (rawText.length() > 0)
                {
                    text = new StringBuffer().append(text).append(rawText.charAt(rawText.length() - 1)).toString();
                }
            }
            else
            {
                for (int i = 0; i < rawText.length(); i++)
                {
                    text = new StringBuffer().append(text).append("*").toString();
                }
            }
        }
        else
        {
            text = rawText;
        }

        // The cursor is drawn only when the field is selected and the editor's blink phase shows
        // it.
        if (isSelected() && editor.isCursorVisible())
        {
            inputItem.setCursorOn(true);
            inputItem.setText(text);
        }
        else
        {
            inputItem.setCursorOn(false);
            inputItem.setText(text);
        }

        // An empty, unselected field shows the hint in grey. An empty hint, or any other case,
        // uses the normal text color.
        if (!isSelected() && rawText.length() == 0 && hintText != null)
        {
            if (hintText.length() > 0)
            {
                inputItem.setText(hintText);
                inputItem.setTextColor(0xCCCCCC);
            }
            else
            {
                inputItem.setTextColor(textColor);
            }
        }
        else
        {
            inputItem.setTextColor(textColor);
        }

        // keep the last line visible when the text outgrows the box
        if (inputItem.lineCount() > lineCount)
        {
            // Anchored by its bottom edge at the content height less the margin; otherwise it is
            // top-anchored one margin down.
            inputItem.setY(contentArea.getHeight() - margin);
            inputItem.setAlignment(Graphics.BOTTOM | Graphics.LEFT);
        }
        else
        {
            inputItem.setY(margin);
            inputItem.setAlignment(Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Stores the maximum length, both for this field's text box and for the multi-tap
     * editor.
     */
    public final void setMaxLength(int length)
    {
        maxLength = length;
        editor.setMaxLength(length);
    }

    public final int getMaxLength()
    {
        return maxLength;
    }

    public final void setMinLength(int length)
    {
        minLength = length;
    }

    public final int getMinLength()
    {
        return minLength;
    }

    /** @inheritDoc */
    public boolean handleKey(int keyCode)
    {
        // The editor sees the key before the container's default handling. An unselected field
        // returns false, so MainCanvas falls through to its own key-state bits.
        if (isSelected())
        {
            if (editor != null)
            {
                editor.handleKey(keyCode);
            }
            return super.handleKey(keyCode);
        }
        return false;
    }

    public final void tick()
    {
        if (editor != null)
        {
            editor.updateBlink();
        }

        // Expired timers are cleared here, and the refresh below then drops the revealed
        // character.
        if (revealUntil > 0L && System.currentTimeMillis() > revealUntil)
        {
            revealUntil = -1L;
        }

        // Fires onTextCancelled once after typing pauses, then resets the deadline so it cannot
        // fire again until the next edit.
        if (hideDeadline > 0L && System.currentTimeMillis() > hideDeadline)
        {
            hideDeadline = 0L;
            if (listener != null)
            {
                listener.onTextCancelled();
            }
        }

        // Redrawn on every tick so blink and reveal changes show without a new edit.
        refreshDisplay(text);
        super.tick();
    }

    /** @inheritDoc */
    public boolean setSelected(boolean selected)
    {
        // The editor is activated only for a selected field in auto mode; deselecting the field,
        // or turning auto mode off, always deactivates it.
        if (selected && autoMode)
        {
            if (!editor.isActive())
            {
                editor.setActive(true);
            }
        }
        else
        {
            editor.setActive(false);
        }
        return super.setSelected(selected);
    }

    public final String getText()
    {
        return text;
    }

    /**
     * Updates the text and editor without notifying the listener or redrawing; the next tick
     * refreshes the display.
     */
    public final void setTextSilently(String newText)
    {
        text = newText;
        editor.setText(newText);
    }

    public final String getTitleText()
    {
        return titleItem.getText();
    }

    /**
     * Opens the native text box for editing.
     */
    public final void showTextBox()
    {
        TextBox textBox;

        // Each input type maps to TextBox constraints; types 0, 8 and unlisted ones get none.
        if (inputType == 0 || inputType == 8)
        {
            textBox = new TextBox(null, text, maxLength, 0);
        }
        else if (inputType == 2)
        {
            textBox = new TextBox(null, text, maxLength, TextField.PASSWORD);
            textBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        }
        else if (inputType == 6)
        {
            textBox = new TextBox(null, text, maxLength, TextField.PASSWORD | TextField.NUMERIC);
        }
        else if (inputType == 1)
        {
            textBox = new TextBox(null, text, maxLength, TextField.DECIMAL);
        }
        else if (inputType == 4)
        {
            textBox = new TextBox(null, text, maxLength, TextField.PHONENUMBER);
        }
        else if (inputType == 5)
        {
            textBox = new TextBox(null, text, maxLength, TextField.EMAILADDR);
            textBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        }
        else if (inputType == 3)
        {
            textBox = new TextBox(null, text, maxLength, TextField.NON_PREDICTIVE);
            textBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        }
        else
        {
            textBox = new TextBox(null, text, maxLength, 0);
        }

        // OK is an ITEM command, the only type TextBoxCommandListener applies; cancel, as BACK,
        // just returns to the previous display.
        textBox.addCommand(new Command(Strings.getInstance().getString("ok"), Command.ITEM, 1));
        textBox.addCommand(new Command(Strings.getInstance().getString("cancel"), Command.BACK, 2));
        // The current display is saved so the listener can restore it when the box closes.
        Displayable current = Starter.getCurrentDisplay();
        textBox.setCommandListener(new TextBoxCommandListener(this, textBox, this, current));
        Starter.setCurrentDisplay(textBox);
    }

    /** @inheritDoc */
    public void forwardEvent(Widget source, int x, int y, int modifiers, int extra)
    {
        // An event on a selected field opens the text box. On an unselected field the event is
        // passed up with this field as source, and events from other sources are dropped.
        if (isSelected() && (source == inputItem || source == this))
        {
            showTextBox();
            return;
        }

        if (source == inputItem || source == this)
        {
            super.forwardEvent(this, x, y, modifiers, extra);
        }
    }

    /** @inheritDoc */
    public final void onResize()
    {
        // Parent layout runs first, since the content width and background images are sized from
        // the new field width.
        super.onResize();
        contentArea.setWidth(getWidth() - 2 * margin);
        layoutBackgrounds();
    }

    public final void setHintText(String hint)
    {
        hintText = hint;
    }

    public final void setAutoMode(boolean value)
    {
        autoMode = value;
    }

    public final boolean isAutoMode()
    {
        return autoMode;
    }

    public final void setEditable(boolean editable)
    {
        autoMode = editable;
    }

    public final boolean isEditable()
    {
        return autoMode;
    }
}
