/*
 * Shows the user's phone number and takes an activation code. On next, it either asks for a new
 * code or logs in with the typed one. activationMode chooses the texts, and only when it is false
 * does build add a ResendCodeItem seeded with the time the last code went to this number. With
 * that item selected, next starts an AccountActivationTask. Otherwise the code must pass
 * TextUtil.validateAccessCode before it becomes the password for a LoginTask2.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConfig;
import sky.AppConstants;
import sky.AppException;
import sky.AppMain;
import sky.Starter;

public final class ActivationCodeForm extends BaseScreen {

    private Command nextCommand;
    private Command backCommand;
    private Command exitCommand;
    private BaseScreen previousScreen;
    private TextInputField codeField;
    /**
     * When true the texts change and the resend item is left out, so resendItem stays null.
     */
    private boolean activationMode;
    private ResendCodeItem resendItem;
    private ServerSession tipCom = Starter.getTipCom();
    private AppConfig appConfig = AppConfig.getInstance();

    public ActivationCodeForm(BaseScreen previousScreen, boolean activationMode) {
        this.previousScreen = previousScreen;
        this.activationMode = activationMode;
    }

    public void build() {
        setTitle(strings.getString("registerFormTitle"), false);
        String numberHeading = "";
        String codeLabel = "";
        if (activationMode) {
            numberHeading = strings.getString("activationPassSent");
            codeLabel = strings.getString("enterActivationPass1");
        } else {
            numberHeading = strings.getString("phoneNumber");
            codeLabel = strings.getString("enterActivationPass2");
        }
        this.addSpacer();
        new TextLabel(form, numberHeading, true);
        new TextLabel(form, appConfig.getPhoneNumber(), FormStyles.normalFont, true);
        addSpacer();
        codeField = new TextInputField(form, codeLabel, "", 50, 2, FormStyles.normalFont, AppConstants.TEXT_WIDTH, -1, true, false, 0, 4, AppConstants.MARGIN, 0, true, false, 20, 0);
        addToBoth(codeField, true);
        addSpacer();
        if (activationMode == false) {
            new TextLabel(form, strings.getString("resendActivationPass"), true);
            this.resendItem = new ResendCodeItem(this);
            resendItem.setLastSentTime(appConfig.getPassSentTime(appConfig.getPhoneNumber()));
            addSpacer();
            addToBoth(resendItem, true);
            addSpacer();
        }
        nextCommand = new Command(strings.getString("next"), Command.ITEM, 1);
        backCommand = new Command(strings.getString("back"), Command.BACK, 2);
        exitCommand = new Command(strings.getString("exit"), Command.EXIT, 3);
        addCommand(nextCommand);
        addCommand(backCommand);
        addCommand(exitCommand);
        selectItem(codeField);
    }

    /**
     * Opening the form writes the configuration; a failed save is reported, but the form still
     * stays shown.
     */
    public void show() {
        super.show();
        try {
            appConfig.save();
        } catch (AppException e) {
            errorHandler.report(e);
        }
    }

    public void updateContent() {
    }

    public void handleCommand(Command command) {
        if (command == nextCommand) {

            if (this.list.getSelected() == this.resendItem) {
                // The task is handed a new form for the same previous screen, built in activation
                // mode, so that form has no resend item.
                new AccountActivationTask(tipCom, this, new ActivationCodeForm(this.previousScreen, true)).startWorkers();
            } else {
                // 1. Make sure the access code they supplied is formatted properly.

                try {
                    TextUtil.validateAccessCode(this.codeField.getText());
                } catch (AppException e) {
                    // The error is tied to this form as its return screen, and the method returns
                    // without attempting a login.
                    e.setReturnScreen(this);
                    errorHandler.report(e);
                    return;
                }

                // 2. Log in with the supplied access code.

                tipCom.setCredentials(appConfig.getLogin(), this.codeField.getText());
                // The task is handed the same tipCom, so the credentials (stored login plus typed
                // code) must be set on it first.
                new LoginTask2(tipCom, false, AppMain.createUiManager(), this, true).startWorkers();

            }

        } else if (command == backCommand) {
            // Going back also saves the configuration, but a failed save is ignored here and the
            // previous screen is shown anyway.
            try {
                appConfig.save();
            } catch (AppException e) {
            }
            previousScreen.show();
        } else if (command == exitCommand) {
            Starter.current.destroyApp(false);
        }
    }
}
