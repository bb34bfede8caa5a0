/*
 * Collects a name, an e-mail address and a PIN typed twice. On next it checks them in order, and
 * the first failure shows an error MessageForm that returns to this form. When all checks pass,
 * the PIN fields are cleared and a LoginTask receives the values, this form and a MessageForm
 * announcing the finished registration. The constructor registers the form with the shared tipCom
 * under "D".
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConstants;
import sky.AppMain;
import sky.Starter;

public final class RegisterForm extends BaseScreen {

    private Command nextCommand;
    private ServerSession tipCom = Starter.getTipCom();
    private TextInputField nameField;
    private TextInputField emailField;
    private TextInputField pinField;
    private TextInputField pinRepeatField;

    public RegisterForm(BaseScreen previousScreen) {
        this.tipCom.registerScreen("D", this);
    }

    public void build() {
        this.setTitle(strings.getString("registerFormTitle"), false);
        this.nameField = new TextInputField(form, strings.getString("firstAndLastName"), "", 40, 8, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        this.emailField = new TextInputField(form, strings.getString("emailAddr"), "", 60, 5, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        this.pinField = new TextInputField(form, strings.getString("choosePinCode"), "", 4, 6, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        this.pinRepeatField = new TextInputField(form, strings.getString("choosePinCodeRepeat"), "", 4, 6, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        addSpacer();
        addToBoth(nameField, true);
        addToBoth(emailField, true);
        addToBoth(pinField, true);
        addToBoth(pinRepeatField, true);
        addSpacer();
        nextCommand = new Command(strings.getString("next"), Command.ITEM, 1);
        addCommand(nextCommand);
        selectItem(nameField);
    }

    public void updateContent() {}

    public void handleCommand(Command command) {
        if (command == nextCommand) {
            MessageForm alert;
            String fullName;
            // Example: an empty name stops here even if every other field is valid, because the
            // checks are nested and only the first failure is shown.
            if ((fullName = nameField.getText()) == null || fullName.length() == 0) {
                alert = new MessageForm(strings.getString("error"), strings.getString("incorrectFullName"), this);
                alert.show();
            } else {
                String email;
                // The e-mail rule only asks for a non-empty value containing '@', so "a@" passes.
                if ((email = emailField.getText()) == null || email.length() == 0 || email.indexOf('@') == -1) {
                    alert = new MessageForm(strings.getString("error"), strings.getString("incorrectEmail"), this);
                    alert.show();
                } else {
                    String pin;
                    // Exactly four characters is the only PIN rule here; which characters they are
                    // is not checked.
                    if ((pin = pinField.getText()) == null || pin.length() != 4) {
                        alert = new MessageForm(strings.getString("error"), strings.getString("incorrectPinFormat"), this);
                        alert.show();
                    } else {
                        String pinRepeat;
                        if ((pinRepeat = pinRepeatField.getText()) != null && !pinRepeat.equals(pin)) {
                            alert = new MessageForm(strings.getString("error"), strings.getString("incorrectPinVerify"), this);
                            alert.show();
                        } else {
                            // Both PIN fields are emptied through setTextSilently before the task
                            // starts, so the PIN is no longer in them if the user comes back.
                            pinField.setTextSilently("");
                            pinRepeatField.setTextSilently("");
                            // The completion MessageForm's text is the completion title and info
                            // joined by a backslash, a space and a backslash.
                            new LoginTask(tipCom, fullName, email, pin, this, new MessageForm(strings.getString("registerFormTitle"), strings.getString("registerCompletedTitle") + "\\ \\" + strings.getString("registerCompletedInfo"), AppMain.createUiManager(), false)).startWorkers();
                        }
                    }
                }
            }
        }
    }

}
