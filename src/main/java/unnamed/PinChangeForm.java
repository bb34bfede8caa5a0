/*
 * Lets the user change the four-digit PIN by typing the current PIN and the new one twice. build
 * creates the three fields and the two commands, and handleCommand later compares commands by
 * identity, so build must run before any command is handled. On confirm, the input is checked
 * locally first. Only input that passes reaches a ChangePinTask on the shared server session, and
 * Back returns to the screen that opened the form.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConstants;
import sky.AppException;
import sky.Starter;

/**
 * Change of the 4-digit PIN: the current one and the new one twice.
 */
public final class PinChangeForm extends BaseScreen {

    /**
     * Both commands are created in build and matched by reference in handleCommand.
     */
    private Command confirmCommand;
    private Command backCommand;
    /**
     * Back shows this screen, and it is also where the success message leads after the change.
     */
    private BaseScreen parentScreen;
    private TextInputField currentField;
    private TextInputField newField;
    private TextInputField repeatField;
    /**
     * The session is fetched from Starter when the form is constructed, and the task uses it.
     */
    private ServerSession tipCom = Starter.getTipCom();

    public PinChangeForm(BaseScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    public void build() {
        setTitle(strings.getString("changePinTitle"), false);
        addSpacer();
        currentField = new TextInputField(form, strings.getString("currentPin"), "", 4, 6, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        newField = new TextInputField(form, strings.getString("newPin"), "", 4, 6, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        repeatField = new TextInputField(form, strings.getString("newPinRepeat"), "", 4, 6, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        addToBoth(currentField, true);
        addToBoth(newField, true);
        addToBoth(repeatField, true);
        addSpacer();
        confirmCommand = new Command(strings.getString("confirm"), Command.ITEM, 1);
        backCommand = new Command(strings.getString("back"), Command.BACK, 2);
        addCommand(confirmCommand);
        addCommand(backCommand);
        // Focus starts on the current-PIN field, the first of the three added above.
        selectItem(currentField);
    }

    public void updateContent() {
    }

    public void handleCommand(Command command) {
        if (command == confirmCommand) {
            String current = currentField.getText();
            String newPin = newField.getText();
            // The checks run in order, and the first failure shows its error over this form.
            if (!TextUtil.isFourDigits(current) || !TextUtil.isFourDigits(newPin)) {
                errorHandler.report(new AppException("errorInvalidPIN", "", this, false, "PinChangeForm:1"));
                return;
            }
            // The repeat field gets no digit check of its own, because it must equal newPin, which
            // has already passed that check.
            if (!newPin.equals(repeatField.getText())) {
                // A mismatch uses a plain message form rather than the error reporter, built with
                // this form as the screen to go back to.
                new MessageForm(strings.getString("error"), strings.getString("incorrectPinVerify"), this).show();
                return;
            }
            // The PINs were read into locals above, so the fields can be emptied before the task
            // starts, and a later visit to this form starts blank.
            currentField.setTextSilently("");
            newField.setTextSilently("");
            repeatField.setTextSilently("");
            // The success message is built up front with parentScreen, so a completed change leads
            // away from this form.
            new ChangePinTask(tipCom, this, new MessageForm(strings.getString("changePinTitle"), strings.getString("pinChanged"), parentScreen), current, newPin, false).startWorkers();
        } else if (command == backCommand) {
            // Back leaves the typed text in the fields, since only a confirmed change clears them.
            parentScreen.show();
        }
    }
}
