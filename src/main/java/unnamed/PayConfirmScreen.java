/*
 * Shows a payment for confirmation and then, on the same screen, its receipt. buildForm(1) is
 * called from build; it lists the recipient, amount and note, adds an optional four-digit PIN
 * field and creates all three commands. Confirm checks the PIN, marks the request confirmed and
 * starts a PaymentTask with this screen. Once markConfirmed sets the flag, updateContent clears
 * the form and calls buildForm(2) to show the receipt. Its OK command opens a new main UI, while
 * Back returns to the pay form.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConstants;
import sky.AppException;
import sky.AppMain;
import sky.Strings;

/**
 * Confirm payment screen
 */
public final class PayConfirmScreen extends BaseScreen {
    /** Previous form state */
    private PayFormScreen previousScreen;
    /** Payment request */
    private PaymentRequest request;
    /**
     * Server flow to execute
     */
    private ServerSession flow;
    /**
     * When true, the confirmation form shows an invite question banner in place of its first
     * spacer.
     */
    private boolean showInviteQuestion = false;

    //------<config>
    private boolean pinRequired = true; // by default, require PIN
    //------</config>

    //------<model>
    private boolean confirmed;
    //------</model>

    //------<view>
    private Banner confirmPrompt;
    private TextInputField pinField;
    private Command okCommand, // ok button on the receipt
                confirmCommand, // confirm payment
                backCommand;    // back to the form
    //------</view>

    private String recipientNumber, // recipient data shown on screen
            merchantName,
            paymentType,
            displayType;


    public PayConfirmScreen(PaymentRequest request, PayFormScreen previousScreen, ServerSession flow, boolean showInviteQuestion, boolean pinRequired) {
        super();
        this.request = request;
        this.previousScreen = previousScreen;
        this.flow = flow;
        this.showInviteQuestion = showInviteQuestion;
        this.pinRequired = pinRequired;
    }

    //Start: BaseScreen implementation

    public final void build() {
        // build the confirmation form
        buildForm(1);
    }

    /**
     * Type 2 builds the receipt and adds okCommand, which only type 1 creates. build must
     * therefore run before any receipt is built.
     */
    private void buildForm(int type) {
        setTitle(Strings.get("pay"), false);
        paymentType = request.getRecipient().getDisplayType();
        // displayType is read only when raw data exists. Otherwise it stays null and the receipt
        // uses the standard layout.
        if (request.getRawData() != null) {
            this.displayType = request.getRawData().optString("displayType");
        }

        if (type == 2) {
            // A custom receipt renders genericCustomInfo from the raw data. If parsing fails, the
            // progress indicator is hidden and the receipt lacks those items.
            if ("CUSTOM".equals(displayType)) { // custom receipt content
                addSpacer();
                try { // try render additional non standard messages
                    JsonArray messages = request.getRawData().getJsonArray("genericCustomInfo");
                    if (messages != null) {
                        DisplayItem[] messageArray = DisplayItem.parseList(messages);
                        FormHelper.addItems(this, form,  messageArray);
                    }
                } catch (Throwable t) {
                    new StringBuffer()
                            .append("Additional message error. ")
                            .append(t.toString())
                            .toString();
                    Progress.hide();
                }
            } else {
                String recipientPhoneNumber=TextUtil.stripPhonePrefix(request.getLabel());
                Long ticks = request.getRecipient().getAmountInNativeCurrencyTicks();
                // A missing amount shows as 0 on the receipt.
                long amount = ticks == null
                        ? 0
                        : ticks.longValue();
                // {$1} becomes the formatted amount. {$2} becomes name plus number when the
                // receiver exists, otherwise just the number, for example "Ann (12345)".
                String messageTmp = StringSplitter.replace(Strings.get("payOkMessage"), "{$1}", TextUtil.formatAmount(amount, false));
                String toName = request.getRecipient().isReceiverExists() ? (request.getRecipient().getToName() + " (" + recipientPhoneNumber + ")") : (recipientPhoneNumber);
                String message = StringSplitter.replace(messageTmp, "{$2}", toName);

                confirmPrompt = new Banner(form, 1, message, MainCanvas.largeFont);
                setFocusItem(confirmPrompt);
                addSpacer();
                new TextLabel(form, Strings.get("payRef"), true/*bold*/);
                new TextLabel(form, request.getRecipient().getPayReference(), MainCanvas.largeFont, true/*bold*/);
                addSpacer();
            }
            addCommand(okCommand);
        } else {
            Recipient recipient = request.getRecipient();
            confirmPrompt = new Banner(form, 2, Strings.get("confirm"), MainCanvas.smallFont);
            setFocusItem(confirmPrompt);
            if (showInviteQuestion) {
                addToForm(new Banner(form, 1, Strings.get("inviteNewFriendQuestion"), MainCanvas.smallFont));
            } else {
                addSpacer();
            }

            // The PIN field takes at most four characters and is added to both the form and the
            // focus list.
            if (pinRequired) {
                pinField = new TextInputField(form, Strings.get("enterPin"), "" /*content or hint text*/,
                        4 /*max length*/, 6 /*number rows*/, MainCanvas.largeFont /*label font*/,
                        AppConstants.CONTENT_WIDTH /*content width*/,
                        -1 /*content height, -1 == one line*/,
                        true/*border(black line around text box)*/, false/*highlightBorder(highlit outline when focused*/,
                        0/*margin*/, 4/*alignH(0==left, 4==right)*/,
                        AppConstants.CONTENT_X, 0 /*width,
                        -1 == any*/, true /*wrapOnType*/, false/*topAlignBetweenControls*/,
                        20/*shift relative to label*/, 0/*highlightColor*/);
                addToBoth(pinField, true);
                addSpacer();
            }

            // Custom recipients show server-supplied items instead of payee, amount and note.
            if ("CUSTOM".equals(paymentType)) {
                DisplayItem[] messages;
                if ((messages = request.getRecipient().getGenericCustomInfo()) != null) {
                    FormHelper.addItems(this, form, messages);
                }
            } else {
                // render info about receiver
                new TextLabel(form, Strings.get("payTo"), true/*contentBold*/);
                recipientNumber = TextUtil.stripPhonePrefix(request.getLabel());
                merchantName = recipient.getToName();
                if (recipient.isReceiverExists()) {
                    try {
                        String status = recipient.getRecipientStatus();
                        String statusCode = null;
                        // Prefix tests map the status to a string key, so "VERIFIED_MERCHANT_X"
                        // gives "VERIFIED_MERCHANT". An unmatched status adds no label, and a null
                        // status throws into the empty catch, which also adds none.
                        if (status.startsWith("PRIVATE")) {
                            statusCode = "PRIVATE";
                        } else if (status.startsWith("VERIFIED_PRIVATE")) {
                            statusCode = "VERIFIED_PRIVATE";
                        } else if (status.startsWith("VERIFIED_MERCHANT")) {
                            statusCode = "VERIFIED_MERCHANT";
                        }
                        if (statusCode != null) {
                            new TextLabel(form, Strings.get(statusCode), true/*contentBold*/);
                        }
                    } catch (Throwable t) {
                    }
                    //render name immediately under payTo label
                    new TextLabel(form, new StringBuffer()
                                .append(merchantName)
                                .append(" (").append(recipientNumber).append(") ")
                                .toString(),
                            MainCanvas.largeFont, true/*contentBold*/);
                } else {
                    new TextLabel(form, recipientNumber, MainCanvas.largeFont, true/*contentBold*/);
                }
                addSpacer();
                // The amount label and value appear only when the amount is set.
                if (request.getRecipient().getAmountInNativeCurrencyTicks() != null) {
                    String amount = TextUtil.formatAmount(request.getRecipient().getAmountInNativeCurrencyTicks().longValue(), false /*appendCurrencyName*/);
                    new TextLabel(form, new StringBuffer()
                                .append(Strings.get("amount")).append(":")
                                .toString(),
                            true/*contentBold*/);
                    new TextLabel(form, amount, MainCanvas.largeFont, true/*contentBold*/);
                    addSpacer();
                }
                new TextLabel(form, Strings.get("shortMessage"), true /*contentBold*/);
                //message
                new TextLabel(form, request.getNote(), MainCanvas.largeFont, true /*contentBold*/);
                addSpacer();
            }

            //Commands for this screen
            okCommand = new Command(Strings.get("ok"), Command.ITEM, 1);

            confirmCommand = new Command(Strings.get("confirm"), Command.ITEM, 2);
            backCommand = new Command(Strings.get("back"), Command.BACK, 3);

            addCommand(confirmCommand);
            addCommand(backCommand);

            // With a PIN, focus moves to the PIN field; otherwise the confirm banner set above
            // keeps focus.
            if (pinRequired) { // focus PIN field
                selectItem(pinField);
            }
        }
    }

    /**
     * Acts only after markConfirmed; until then the confirmation form stays on screen.
     */
    public final void updateContent() {
        // when payment is confirmed, show reciept
        if (confirmed) {
            clearAll();
            buildForm(2);
            form.rebuild();
        }
    }

    public final void handleCommand(Command command) {
        if (command == confirmCommand) {
            try {
                if (pinRequired) {
                    // The PIN must be exactly four digits. "123" fails here with code ":1", and
                    // "12a4" fails the digit check with ":2". Either error returns to this screen
                    // without starting the task.
                    if (pinField.getText().length() != 4) {
                        throw new AppException("errorInvalidPIN", false,getClass().getName() + ":1");
                    }
                    for (int i = 0; i < 4; i++) {
                        if (!Character.isDigit(pinField.getText().charAt(i))) {
                            throw new AppException("errorInvalidPIN", false, getClass().getName() + ":2");
                        }
                    }
                }
                if (pinRequired) {
                    // The PIN travels as the request's token.
                    request.setToken(pinField.getText());
                }
                request.setConfirmed(true);
            } catch (AppException ex) {
                ex.setReturnScreen(this);
                errorHandler.report(ex);
                return;
            }
            // The task is given this screen. The receipt appears only once markConfirmed has been
            // called and the content is updated.
            new PaymentTask(request, flow, this, AppMain.getUiManager()).startWorkers();
            return;
        } else if (command == backCommand) {
            previousScreen.show();
            return;
        } else if (command == okCommand) {
            // OK shows a freshly created UI manager rather than returning to the pay form.
            AppMain.createUiManager().show();
            return;
        }
    }

    /**Marks this screen as confirmed */
    public final void markConfirmed(boolean fullyConfirmed) {
        confirmed = true;
    }
}
