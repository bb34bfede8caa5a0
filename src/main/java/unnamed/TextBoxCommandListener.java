/*
 * Receives the commands of the native TextBox opened by TextInputField.showTextBox. The ITEM
 * command, which showTextBox gives to OK, copies the box text into the owner's text and multi-tap
 * editor, then calls onTextCancelled followed by onTextAccepted. Any other command, such as
 * cancel, changes nothing. Either way, the display saved before the box opened is restored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import sky.Starter;

/**
 * Handles the command events from the native TextBox dialog.
 */
final class TextBoxCommandListener implements CommandListener
{
    TextBoxCommandListener(final TextInputField owner, final TextBox textBox, final TextInputField inputField, final Displayable previousDisplay)
    {
        this.box = textBox;
        this.field = inputField;
        this.display = previousDisplay;
        this.owner = owner;
    }

    /** @inheritDoc */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command.getCommandType() == Command.ITEM)
        {
            owner.text = box.getString();
            owner.editor.setText(owner.text);
            if (owner.listener != null)
            {
                owner.listener.onTextCancelled();
                owner.listener.onTextAccepted();
            }
        }

        Starter.setCurrentDisplay(display);
    }

    private final TextBox box;
    private final TextInputField field;
    private final Displayable display;
    private final TextInputField owner;
}
