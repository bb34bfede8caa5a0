package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConfig;
import sky.AppConstants;
import sky.AppException;
import sky.Logger;
import sky.Strings;

/**
 * Screen for user to enter pay form data
 */
public final class PayFormScreen extends BaseScreen implements TextInputListener, ResultListener, SelectionListener2 {
    //------<model>
    private ServerSession flow;
    /** Config data */
    private static AppConfig settings = AppConfig.getInstance();
    /**
     * In invite mode the message field is fixed to the invite text and field visibility is never
     * changed.
     */
    private boolean inviteMode = false;
    //------</model>

    //------<view>
    private TextInputField recipientField, wholeAmountField,
            subAmountField,
            messageField;
    private Command nextCommand,
            chooseFavsCommand, choosePhonebookCommand,
            backCommand;
    private BaseScreen parentScreen;
    private BalanceNotice balanceItem;
    //------</view>

    public PayFormScreen(ServerSession flow, BaseScreen parentScreen, BalanceNotice balanceItem) {
        this.flow = flow;
        this.parentScreen = parentScreen;
        this.balanceItem = balanceItem;
    }

    /**
     * inviteMode true gives the invite form: its title, fixed message and field rules.
     */
    public PayFormScreen(ServerSession flow, BaseScreen parentScreen, BalanceNotice balanceItem, boolean inviteMode) {
        this(flow, parentScreen, balanceItem);
        this.inviteMode = inviteMode;
    }

    //Start: BaseScreen implementation
    public final void build() {
        //----- Action Form -----
        //----- Text items
        if (inviteMode) {
            setTitle(Strings.get("invite"), false);
        } else {
            setTitle(Strings.get("pay"), false);
        }
        // The balance notice gets initial focus; updateContent keeps its value current.
        setFocusItem(balanceItem);
        if (inviteMode) {
            addToForm(new Banner(form, 1, Strings.get("inviteInfo"), MainCanvas.smallFont));
        } else {
            addSpacer();
        }
        //Recipient phone number
        recipientField = new TextInputField(form, Strings.get("enterNumber"), ""/*content or hint text*/,
                        AppConstants.PHONE_MAX_LENGTH /*max length*/, 4/*number rows*/, MainCanvas.largeFont,/*label font*/
                        AppConstants.CONTENT_WIDTH/*content width*/,
                        -1 /*content height, -1 == one line*/,
                        true/*border(black line around text box)*/, false/*highlightBorder(highlit outline when focused*/,
                        0/*margin*/, 4, /*alignH(0==left, 4==right)*/
                        AppConstants.CONTENT_X,
                        0 /*width, -1 == any*/, true/*wrapOnType*/, false,/*topAlignBetweenControls*/
                        20 /*shift relative to label*/, 0 /*highlightColor*/);
        recipientField.setHintText(Strings.get("phoneNumberHint"));

        addToForm(recipientField);
        // The listener makes onTextAccepted re-evaluate which fields are enabled for the typed
        // number.
        recipientField.setListener(this);
        //Whole amount
        addSpacer();
        //We'll use one control with smaller fields to create 1 logical entity
        Frame amountBand = new Frame(form, AppConstants.CONTENT_X, 0, AppConstants.CONTENT_WIDTH, 1,
                true /*visible*/, false /*highlightBackground*/, true /*focusable*/,
                false, 20);
        // Whole part takes up to 4 digits and cents up to 2, for example "1234" and "56"; the two
        // fields share one row at 50% and 40% of its width.
        wholeAmountField = new TextInputField(amountBand,
                        new StringBuffer()
                            .append(Strings.get("amount")).append(" ")
                            .append(Strings.get("wholeAmount"))
                            .toString(), ""/*content or hint text*/,
                        4/*max length*/,
                        1/*number rows*/,
                        MainCanvas.largeFont,
                        50 /*percent width of parent size*/,
                        -1/*compute height from contents*/,
                        true/*border*/, false/*highlightBorder*/,
                        0/*margin*/, 4/*align right (0==left)*/,
                        0/*contentAreaWidth*/, 0/*width -1 == any*/,
                        true/*wrapOnType*/, false/*topAlignBetweenControls*/,
                        20/*shift relative to label*/, 0/*highlightColor*/);
        subAmountField = new TextInputField(amountBand, Strings.get("subAmount"), ""/*content or hint text*/,
                2/*max length*/,
                1/*number rows*/,
                MainCanvas.largeFont,
                40/*percent width of parent size*/,
                -1/*compute height from contents*/,
                true/*border*/, false/*highlightBorder*/,
                0/*margin*/, 4/*align right (0==left)*/,
                60/*contentAreaWidth*/, 0/*width -1 == any*/,
                true/*wrapOnType*/, false,/*topAlignBetweenControls*/
                20/*shift relative to label*/, 0/*highlightColor*/);
        wholeAmountField.setHintText("0");
        subAmountField.setHintText("00");
        // The row height is taken from the whole-amount field, so both fields are created before
        // the row is sized.
        amountBand.setHeight(wholeAmountField.getHeight());
        amountBand.addChild(wholeAmountField);
        amountBand.addChild(subAmountField);
        addToForm(amountBand);
        //Short message
        addSpacer();
        messageField = new TextInputField(form, Strings.get("message"), ""/* message*/,
                100 /*max length*/,
                0 /*number rows*/,/* display type */
                MainCanvas.largeFont /*label font*/,
                AppConstants.CONTENT_WIDTH/*content width*/,
                -3 /*content height, -3 == get necessary height*/,
                true/*border(black line around text box)*/, false/*highlightBorder(highlit outline when focused*/,
                0/*margin*/, 4, /*alignH(0==left, 4==right)*/
                AppConstants.CONTENT_X, 0 /*width, -1 == any*/,
                true/*wrapOnType*/, false/*topAlignBetweenControls*/,
                20/*shift relative to label*/, 0/*highlightColor*/);
        addToForm(messageField);
        addSpacer();

        // In invite mode the prefilled text cannot be focused or edited.
        if (inviteMode) {
            messageField.setTextSilently(Strings.get("inviteMess"));
            messageField.setFocusable(false);
            messageField.setAutoMode(false);
        }

        //---------- Actions -----------
        //manager commands for the form
        nextCommand = new Command(Strings.get("next"), Command.ITEM, 1);

        // These two commands are not added here; notifySelected adds them only while the recipient
        // field is selected.
        chooseFavsCommand = new Command(Strings.get("chooseFavs"), Command.ITEM, 2);
        choosePhonebookCommand = new Command(Strings.get("choosePhonebook"), Command.ITEM, 3);

        backCommand = new Command(Strings.get("back"), Command.BACK, 4);
        //add commands to the form
        addCommand(nextCommand);
        addCommand(backCommand);
        //add form listener
        addListener(this);
        //register form controls for focus managment
        addToList(recipientField);
        addToList(wholeAmountField);
        addToList(subAmountField);
        addToList(messageField);
        selectIndex(0);
    }

    /**
     * Registers this screen with the session, then shows it
     */
    public final void show() {
        // The screen registers with the session under "P" each time it is shown, before the base
        // show runs.
        flow.registerScreen("P", this);
        super.show();
    }

    //Start: BaseScreen implementation
    public final void updateContent() {
        balanceItem.updateTip(flow.getBalanceText());
    }

    //Event handling
    public final void handleCommand(Command command) {
        Logger.getInstance().log(new StringBuffer()
            .append("Executing : ").append(command.getLabel()).toString());
        if (command == nextCommand) {
            try {
                // Validation runs first; any AppException leaves through the catch before a
                // request is built.
                validateForm();
                //check if all data is ok
                //compose request
                String recipientId = "phone:" + TextUtil.normalizePhoneNumber(recipientField.getText());
                Logger.getInstance().log(new StringBuffer()
                    .append("toWalletId:").append(recipientId).toString());
                // The whole and sub parts are combined into one amount value.
                Long amount = new Long(TextUtil.parseAmount(wholeAmountField.getText(), subAmountField.getText()));
                PaymentRequest pr = new PaymentRequest(flow.getLogin(), recipientId, amount, messageField.getText(),inviteMode);
                // Both normal payments and invites are sent through InviteTask.
                new InviteTask(pr, this, flow).startWorkers();
            } catch (AppException ex) {
                ex.setReturnScreen(this);
                errorHandler.report(ex);
                return;
            }
        } else if (command == chooseFavsCommand) {
            // Mode 2 picks from favourites and mode 1 from the phone book; this screen is both the
            // parent to return to and the result listener.
            new ContactPickerScreen(this, this, 2).show();
            return;
        } else if (command == choosePhonebookCommand) {
            new ContactPickerScreen(this, this, 1).show();
            return;
        } else if (command == backCommand) {
            parentScreen.show();
            return;
        }
    }

    /* Validates the recipient and amount entered in the form */
    private void validateForm() throws AppException {
        String messageVal = messageField.getText();
        //hidden switch for debug mode
        if (messageVal.equals("debug4me")) {
            settings.setDebug(true);
        }

        String recipient = recipientField.getText();
        try {
            TextUtil.validatePhoneNumber(recipient);
        } catch (IllegalArgumentException ex) {
            throw new AppException("errorUnexpected", ex.getMessage(),
                true,
                getClass().getName() + ":2");
        }
        try {
            recipient = "phone:" + TextUtil.normalizePhoneNumber(recipient);
        } catch (IllegalArgumentException ex) {
            throw new AppException("errorReceipientEmpty", false, getClass().getName() + ":1");
        }
        // Both sides drop the phone prefix, so the same number written with and without a prefix
        // still counts as the user's own.
        if (TextUtil.stripPhonePrefix(recipient).equals(TextUtil.stripPhonePrefix(settings.getPhoneNumber()))) {
            throw new AppException("errorPayToOneself", false, getClass().getName() + ":3");
        }

        Logger.getInstance().log(new StringBuffer()
            .append("amount: ").append(wholeAmountField.getText())
            .append(".").append(subAmountField.getText()).toString());
        // Cents are validated first; the whole-amount check also receives the cents text.
        TextUtil.validateSubAmount(subAmountField.getText());
        TextUtil.validateWholeAmount(wholeAmountField.getText(), subAmountField.getText());
    }

    /** Adds the contact picker commands while the recipient field is focused */
    public final void notifySelected() {
        super.notifySelected();
        //insert commands for that control, if applicable
        logger.log(new StringBuffer()
            .append("formManagerSelectionChanged ")
            .append(list.getSelectedIndex()).toString());
        // The picker commands are present only while the recipient field is selected and are
        // removed on any other selection.
        if (getSelectedItem() == recipientField) {
            logger.log("inserting commands");
            addCommandAt(chooseFavsCommand, 2);
            addCommandAt(choosePhonebookCommand, 2);
        } else {
            logger.log("removing commands");
            removeCommand(chooseFavsCommand);
            removeCommand(choosePhonebookCommand);
        }
    }

    /**
     * TextInputListener callback, not used here
     */
    public final void onTextCancelled() {
    }

    /**
     * TextInputListener callback
     */
    public final void onTextAccepted() {
        updateFieldVisibility();
    }

    /**
     * Changes focusable fields depending on number length and prefix
     */
    private void updateFieldVisibility() {
        // In invite mode the layout fixed in build() must stay as it is.
        if (inviteMode) {
            return;
        }

        String r = recipientField.getText();
        // Short numbers of 1 to 6 characters pick the fields by first digit: "2..." enables only
        // the amount (e.g. "2345"), "7/8/9..." enables only the message (e.g. "712"). Other short
        // numbers such as "123" leave the current state unchanged.
        if (r.length() > 0 && r.length() <= 6) {
            if (r.startsWith("2")) {
                messageField.setAutoMode(false);
                messageField.setFocusable(false);

                wholeAmountField.setAutoMode(true);
                wholeAmountField.setFocusable(true);
                subAmountField.setAutoMode(true);
                subAmountField.setFocusable(true);
            } else if (r.startsWith("7") || r.startsWith("8") || r.startsWith("9")) {
                messageField.setAutoMode(true);
                messageField.setFocusable(true);

                wholeAmountField.setAutoMode(false);
                wholeAmountField.setFocusable(false);
                subAmountField.setAutoMode(false);
                subAmountField.setFocusable(false);
            }
        } else {
            // An empty or longer number re-enables all three fields.
            messageField.setAutoMode(true);
            messageField.setFocusable(true);

            wholeAmountField.setAutoMode(true);
            wholeAmountField.setFocusable(true);
            subAmountField.setAutoMode(true);
            subAmountField.setFocusable(true);
        }
    }

    /** Listener callback */
    public final void onResult(Object caller, boolean success, String resultString) {
        // Only a successful result from a contact picker is used; a cancelled pick leaves the
        // field unchanged.
        if (caller instanceof ContactPickerScreen && success) {
            recipientField.setTextSilently(resultString);
            // The same visibility rules run for a picked number as for a typed one.
            updateFieldVisibility();
        }
    }
}
