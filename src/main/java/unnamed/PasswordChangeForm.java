/*
 * Asks for the current password and the new one twice, and on confirm checks the input, clears the
 * fields and starts a ChangePasswordTask with the two passwords. A success message built up front
 * leads back to the screen given to the constructor, as the back command does.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConstants;
import sky.AppException;
import sky.Starter;

/**
 * Change of the password (access code): the current one and the new one twice.
 */
public final class PasswordChangeForm extends BaseScreen {

    private Command confirmCommand;
    private Command backCommand;
    /**
     * The screen that back shows, and the one the success message's OK leads to.
     */
    private BaseScreen parentScreen;
    private TextInputField currentField;
    private TextInputField newField;
    private TextInputField repeatField;
    private ServerSession tipCom = Starter.getTipCom();

    public PasswordChangeForm(BaseScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    public void build() {
        setTitle(strings.getString("settings"), false);
        setFocusItem(new Banner(form, 2, strings.getString("changePassTitle"), MainCanvas.smallFont));
        addSpacer();
        currentField = new TextInputField(form, strings.getString("currentPassword"), "", 50, 2, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        newField = new TextInputField(form, strings.getString("newPassword"), "", 50, 2, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        repeatField = new TextInputField(form, strings.getString("newPasswordRepeat"), "", 50, 2, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        addToBoth(currentField, true);
        addToBoth(newField, true);
        addToBoth(repeatField, true);
        addSpacer();
        confirmCommand = new Command(strings.getString("confirm"), Command.ITEM, 1);
        backCommand = new Command(strings.getString("back"), Command.BACK, 2);
        addCommand(confirmCommand);
        addCommand(backCommand);
        selectItem(currentField);
    }

    public void updateContent() {
    }

    public void handleCommand(Command command) {
        if (command == confirmCommand) {
            String current = currentField.getText();
            String newPassword = newField.getText();
            // The checks run in order, and the first failure shows its error over this form.
            try {
                TextUtil.validateAccessCode(current);
                TextUtil.validateAccessCode(newPassword);
            } catch (AppException e) {
                e.setReturnScreen(this);
                errorHandler.report(e);
                return;
            }
            // The repeat field gets no validation of its own; it is only compared once both codes
            // have passed. On a mismatch the message's OK returns to this form with all three
            // fields still filled in.
            if (!newPassword.equals(repeatField.getText())) {
                new MessageForm(strings.getString("error"), strings.getString("incorrectPassVerify"), this).show();
                return;
            }
            // The fields are cleared before the task starts, so the entered codes are no longer on
            // the form after confirm, whatever the server answers.
            currentField.setTextSilently("");
            newField.setTextSilently("");
            repeatField.setTextSilently("");
            // The success MessageForm is created here with parentScreen as its next screen, so its
            // OK skips this form and returns to where it was opened from.
            new ChangePasswordTask(tipCom, this, new MessageForm(strings.getString("changePassTitle"), strings.getString("passChanged"), parentScreen), current, newPassword, false).startWorkers();
        } else if (command == backCommand) {
            parentScreen.show();
        }
    }
}
