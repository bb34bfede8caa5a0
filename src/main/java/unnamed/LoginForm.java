package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConfig;
import sky.AppConstants;
import sky.AppException;
import sky.AppMain;
import sky.Starter;

/**
 * Login to an account the phone number already owns: the password (access code). Forgot password
 * asks the server to send it again; back returns to the given screen.
 */
public final class LoginForm extends BaseScreen {

    private Command loginCommand;
    private Command forgotCommand;
    private Command backCommand;
    private BaseScreen nextScreen;
    private TextInputField passwordField;
    private ServerSession tipCom = Starter.getTipCom();
    private AppConfig appConfig = AppConfig.getInstance();

    public LoginForm(BaseScreen nextScreen) {
        this.nextScreen = nextScreen;
    }

    public void build() {
        setTitle(strings.getString("loginTitle"), false);
        addSpacer();
        new TextLabel(form, strings.getString("accountAlreadyOwned"), true);
        addSpacer();
        new TextLabel(form, strings.getString("phoneNumber"), true);
        new TextLabel(form, appConfig.getPhoneNumber(), FormStyles.normalFont, true);
        addSpacer();
        passwordField = new TextInputField(form, strings.getString("enterPassword"), "", 50, 2, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        addToBoth(passwordField, true);
        addSpacer();
        loginCommand = new Command(strings.getString("login"), Command.ITEM, 1);
        forgotCommand = new Command(strings.getString("forgotPassword"), Command.ITEM, 2);
        backCommand = new Command(strings.getString("back"), Command.BACK, 3);
        addCommand(loginCommand);
        addCommand(forgotCommand);
        addCommand(backCommand);
        selectItem(passwordField);
    }

    public void updateContent() {
    }

    public void handleCommand(Command command) {
        if (command == loginCommand) {
            String password = passwordField.getText();
            try {
                TextUtil.validateAccessCode(password);
            } catch (AppException e) {
                e.setReturnScreen(this);
                errorHandler.report(e);
                return;
            }
            // The password is kept, so the next start logs in by itself; a wrong one is refused
            // by the server and this form is shown again.
            appConfig.setPassword(password);
            tipCom.setCredentials(appConfig.getLogin(), password);
            new LoginTask2(tipCom, true, AppMain.createUiManager(), this, true).startWorkers();
        } else if (command == forgotCommand) {
            tipCom.setCredentials(appConfig.getLogin(), null);
            new ForgotPasswordTask(tipCom, this).startWorkers();
        } else if (command == backCommand) {
            nextScreen.show();
        }
    }
}
