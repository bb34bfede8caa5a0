package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConfig;
import sky.AppConstants;
import sky.AppException;
import sky.Starter;

/**
 * First screen of a device without an account: the phone number to activate. Next asks the server
 * for an activation code (through a captcha when the server wants one).
 */
public final class WelcomeForm extends BaseScreen {

    private Command nextCommand;
    private Command exitCommand;
    private TextInputField phoneField;
    private ServerSession tipCom = Starter.getTipCom();
    private AppConfig appConfig = AppConfig.getInstance();

    public WelcomeForm() {
    }

    public void build() {
        setTitle(strings.getString("registerFormTitle"), false);
        addSpacer();
        new TextLabel(form, strings.getString("enterPhoneNumberInfo"), true);
        addSpacer();
        phoneField = new TextInputField(form, strings.getString("phoneNumber"), "", AppConstants.PHONE_MAX_LENGTH, 4, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        phoneField.setHintText(strings.getString("phoneNumberHint"));
        addToBoth(phoneField, true);
        addSpacer();
        nextCommand = new Command(strings.getString("next"), Command.ITEM, 1);
        exitCommand = new Command(strings.getString("exit"), Command.EXIT, 2);
        addCommand(nextCommand);
        addCommand(exitCommand);
        selectItem(phoneField);
    }

    public void updateContent() {
    }

    public void handleCommand(Command command) {
        if (command == nextCommand) {
            // The number is checked in the form it is stored and sent in.
            String phone = TextUtil.normalizePhoneNumber(phoneField.getText());
            try {
                TextUtil.validatePhoneNumber(phone);
            } catch (AppException e) {
                e.setReturnScreen(this);
                errorHandler.report(e);
                return;
            }
            // The activation flag and the code's send time are kept per phone number, so the
            // number is stored before the task runs.
            appConfig.setPhoneNumber(phone);
            tipCom.setCredentials(phone, null);
            new AccountActivationTask(tipCom, this, new ActivationCodeForm(this, true)).startWorkers();
        } else if (command == exitCommand) {
            Starter.current.destroyApp(false);
        }
    }
}
