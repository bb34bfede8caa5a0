/*
 * Builds an input form from a ProductInfo's parameters, one widget per parameter, and on the next
 * command copies the entered values back into those parameters, checks them, makes sure any cipher
 * keys they need are cached, and then starts a payment. build must run first, because it fills
 * fieldItems, whose indexes match formData.parameters one for one, and handleCommand,
 * refreshSelectionStates and notifySelected all rely on that. Choice fields call back into
 * onItemSelected, which disables the fields hidden by the chosen list value. onResult joins two
 * asynchronous paths: a contact picker filling the focused text field, and the key caching task,
 * whose success leads on to startPayment.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import sky.AppConfig;
import sky.AppConstants;
import sky.AppException;
import sky.ServicesSettings;
import sky.Starter;

public final class FormScreen extends BaseScreen implements ResultListener, ItemStateListener, SelectionListener2 {

    /**
     * Stays null for info products, which have nothing to submit.
     */
    private Command nextCommand;
    private Command backCommand;
    private Command chooseFavsCommand;
    private Command choosePhonebookCommand;
    private BaseScreen parent;
    private ProductInfo formData;
    /**
     * Same length and order as formData.parameters. An entry is null for info parameters and for
     * parameters without a display name.
     */
    private Container[] fieldItems;
    /**
     * Both stay null with the two-argument constructor, so build uses the settings title and
     * banner and startPayment uses the current supplier's account id.
     */
    private String title, presetValue;

    public FormScreen(ProductInfo productInfo, BaseScreen owner) {
        parent = owner;
        formData = productInfo;
    }

    /**
     * A non-null title replaces the current settings title and banner. A non-null presetValue
     * replaces the supplier account id in the payment request.
     */
    public FormScreen(ProductInfo productInfo, BaseScreen owner, String title, String presetValue) {
        this(productInfo, owner);
        this.title = title;
        this.presetValue = presetValue;
    }

    public final void build() {
        // With no explicit title the screen shows the current settings title plus a banner with
        // the settings name. An explicit title replaces both, and no banner is added.
        if (title == null) {
            setTitle(ServicesSettings.getCurrentTitle(), false);
            setFocusItemAndSync(new Banner(form, 2, ServicesSettings.getCurrentSettingsName(), FormStyles.boldFont), false);
        } else {
            setTitle(title, false);
        }
        addSpacer();

        // Sized to the parameter count so that index i always refers to parameter i, even where no
        // widget is created.
        fieldItems = new Container[formData.parameters.length];
        for (int i = 0; i < formData.parameters.length; i++) {
            ProductParameter productParameter = formData.parameters[i];
            // The prefill stays empty unless the parameter is marked for caching. Then it is the
            // value cached under its prefixCode, falling back to the parameter's current value
            // when nothing is cached.
            String prefill = "";
            if (productParameter.cache) {
                prefill = ServicesSettings.getCachedFieldValue(productParameter.prefixCode);
                if (prefill == null) {
                    prefill = productParameter.currentValue;
                }
            }
            // The prefill is computed before this assignment, so a device id parameter's widget,
            // if it gets one, is not prefilled with the id.
            if ("deviceId".equals(productParameter.type)) {
                productParameter.currentValue = AppConfig.getInstance().getDeviceId();
            }
            // Info parameters only add display items to the form. Their fieldItems entry stays
            // null from the array's creation.
            if (productParameter.type.equals("info")) {
                if (productParameter.displayItems != null) {
                    FormHelper.addItems(this, form, productParameter.displayItems);
                }
            } else if (productParameter.displayName == null || productParameter.displayName.length() == 0) {
                // Without a widget, handleCommand writes nothing back, so the parameter keeps
                // whatever currentValue it already has, such as the device id set above.
                fieldItems[i] = null;
            } else if (productParameter.type.equals("amountInTicks")) {
                fieldItems[i] = new AmountInput(form, list, productParameter.displayName, "");
            } else if (productParameter.type.equals("timeHh24mm") || productParameter.type.equals("time_hh24_mm")) {
                fieldItems[i] = new TimeInput(form, list, productParameter.displayName);
            } else if (productParameter.type.equals("list")) {
                // Options show the labels, and the initial selection is the option whose value
                // equals the prefill. With no match, including an empty prefill, index 0 is
                // selected; if several values match, the last one wins.
                String[] stringArray = new String[productParameter.listValues.length];
                int nIndex = 0;
                for (int j = 0; j < stringArray.length; j++) {
                    stringArray[j] = productParameter.listValues[j].label;
                    if (productParameter.listValues[j].value.equals(prefill)) {
                        nIndex = j;
                    }
                }
                fieldItems[i] = new ChoiceField(form, productParameter.displayName, FormStyles.normalFont, AppConstants.FIELD_LAYOUT, -1, true, false, 0, 1, AppConstants.FIELD_MARGIN, 0, true, false, 20, 0);
                ((ChoiceField) fieldItems[i]).setOptions(stringArray);
                ((ChoiceField) fieldItems[i]).selectIndex(nIndex);
                ((ChoiceField) fieldItems[i]).setListener(this);
            } else {
                // The input type is picked by base type, and a password type overrides it. For
                // example, baseType "integer" with type "password" ends with nType 2. Only
                // textArea changes the width from -1 to -3.
                int nType = 0;
                int nWidth = -1;
                if ("integer".equals(productParameter.baseType) || "positiveInteger".equals(productParameter.baseType) || "contact".equals(productParameter.baseType) || "digits".equals(productParameter.baseType) || "cardNumber".equals(productParameter.baseType)) {
                    nType = 1;
                } else if ("decimal".equals(productParameter.baseType)) {
                    nType = 9;
                }
                if ("textArea".equals(productParameter.type)) {
                    nWidth = -3;
                }
                if ("password".equals(productParameter.type)) {
                    nType = 2;
                }
                fieldItems[i] = new TextInputField(form, productParameter.displayName, prefill, 20, nType, FormStyles.normalFont, AppConstants.FIELD_LAYOUT, nWidth, true, false, 0, 4, AppConstants.FIELD_MARGIN, 0, true, false, 20, 0);
            }
            // Registers this screen for selection callbacks, which notifySelected uses to offer
            // the contact picker commands.
            if ("contact".equals(productParameter.type)) {
                addListener(this);
            }
            // Only real widgets are added, each followed by a spacer.
            if (fieldItems[i] != null) {
                addToBoth(fieldItems[i], true);
                addSpacer();
            }
            // The limits are stored on the widget so handleCommand can read them back for its
            // exact-length check.
            if (fieldItems[i] instanceof TextInputField) {
                ((TextInputField) fieldItems[i]).setMinLength(productParameter.minLength);
                ((TextInputField) fieldItems[i]).setMaxLength(productParameter.maxLength);
            }
        }

        // Runs once after every widget exists, so the initial list selections already disable the
        // fields they hide.
        refreshSelectionStates();

        // Non-info products also show their description and, when a price is present, the
        // formatted price.
        if (!formData.infoProduct) {
            new TextLabel(form, strings.get("type"), true);
            new TextLabel(form, formData.description, FormStyles.normalFont, true);
            addSpacer();
            if (formData.price != null) {
                new TextLabel(form, strings.get("cost"), true);
                new TextLabel(form, TextUtil.formatAmount(formData.price.intValue(), false), FormStyles.normalFont, true);
                addSpacer();
            }
        }

        if (formData.infoProduct) {
            nextCommand = null;
        } else {
            nextCommand = new Command(strings.get("next"), Command.ITEM, 1);
        }
        backCommand = new Command(strings.get("back"), Command.BACK, 2);
        // Both contact commands are created here but are added only by notifySelected, while a
        // contact field has focus.
        chooseFavsCommand = new Command(strings.get("chooseFavs"), Command.ITEM, 2);
        choosePhonebookCommand = new Command(strings.get("choosePhonebook"), Command.ITEM, 3);

        addCommand(nextCommand);
        addCommand(backCommand);

        //initial focus
        list.selectIndex(0);

    }

    public final void updateContent() {
    }

    public final void handleCommand(Command command) {
        if (command == nextCommand) {
            try {
                for (int i = 0; i < fieldItems.length; i++) {
                    // Fields disabled by refreshSelectionStates are skipped entirely: they are not
                    // read or validated, and they keep their previous currentValue. A null entry
                    // keeps checkType true but matches no widget branch, so only the card number
                    // check can apply to it.
                    boolean checkType = true;
                    if (fieldItems[i] instanceof Editable) {
                        if (!((Editable) fieldItems[i]).isEditable()) {
                            checkType = false;
                        }
                    }
                    if (checkType) {
                        if (fieldItems[i] instanceof ChoiceField) {
                            ChoiceField choiceItem = (ChoiceField) fieldItems[i];
                            formData.parameters[i].selectedIndex = choiceItem.getSelectedIndex();
                            // The stored value is the option's value, not its label shown on
                            // screen.
                            formData.parameters[i].currentValue = formData.parameters[i].listValues[choiceItem.getSelectedIndex()].value;
                        } else if (fieldItems[i] instanceof TextInputField) {
                            TextInputField textInput = (TextInputField) fieldItems[i];
                            StringBuffer text = new StringBuffer(textInput.getText());

                            // Removes spaces only. The j-- re-examines the character that shifted
                            // into position j, so "1  2" becomes "12".
                            if (formData.parameters[i].noWhiteChars) {
                                for (int j = 0; j < text.length(); j++) {
                                    if (text.charAt(j) == ' ') {
                                        text.deleteCharAt(j);
                                        j--;
                                    }
                                }
                            }
                            // An exact length is enforced only when min and max are equal, and it
                            // is measured after spaces are removed. The three % marks in the
                            // message template are replaced in order by the field title, the
                            // required length and a second localized string.
                            if (textInput.getMinLength() == textInput.getMaxLength() && text.length() != textInput.getMinLength()) {
                                StringBuffer message = new StringBuffer(strings.get("fieldInvalidLeght"));
                                message.insert(message.toString().indexOf("%"), textInput.getTitleText());
                                message.deleteCharAt(message.toString().indexOf("%"));
                                message.insert(message.toString().indexOf("%"), textInput.getMinLength());
                                message.deleteCharAt(message.toString().indexOf("%"));
                                message.insert(message.toString().indexOf("%"), strings.get("fieldInvalidLeghtNum"));
                                message.deleteCharAt(message.toString().indexOf("%"));
                                throw new AppException(message.toString(), this);
                            }

                            // An empty optional field passes and is stored as an empty string.
                            if (text.length() == 0 && !formData.parameters[i].optional) {
                                throw new AppException(strings.get("notAllFieldsFilled"), this);
                            }

                            formData.parameters[i].currentValue = text.toString();
                        } else if (fieldItems[i] instanceof AmountInput) {
                            AmountInput amountInput = (AmountInput) fieldItems[i];
                            formData.parameters[i].currentValue = TextUtil.normalizeAmount(amountInput.getWholeAmount(), amountInput.getSubAmount());
                        } else if (fieldItems[i] instanceof TimeInput) {
                            TimeInput timeInput = (TimeInput) fieldItems[i];
                            formData.parameters[i].currentValue = TextUtil.buildTime(timeInput.getHour(), timeInput.getMinute());
                        }
                        // Checked by parameter type, whatever widget produced the value.
                        // Validation stops at the first bad field, and values already written for
                        // earlier fields stay in formData.
                        if ("cardNumber".equals(formData.parameters[i].type)) {
                            boolean validCard = TextUtil.isValidCardNumber(formData.parameters[i].currentValue);
                            if (!validCard) {
                                throw new AppException(strings.get("errorCardNumberBad"), this);
                            }
                        }
                    }
                }
                // A null result means no key is missing. Otherwise onResult continues with
                // startPayment once the keys are cached.
                String[] cacheItems = collectPendingIds();
                if (cacheItems != null) {
                    //collection not empty
                    new ItemCacheTask(this, cacheItems, this).startWorkers();
                } else {
                    startPayment();
                }
            } catch (AppException appException) {
                appException.setReturnScreen(this);
                errorHandler.report(appException);
            }
        } else if (command == backCommand) {
            parent.show();
        } else if (command == choosePhonebookCommand) {
            // The two picker commands open the same screen and differ only in the mode argument.
            // The chosen contact comes back through onResult.
            new ContactPickerScreen(this, this, 1).show();
        } else if (command == chooseFavsCommand) {
            new ContactPickerScreen(this, this, 2).show();
        }
    }

    // Key ids required by the form whose cached key is missing or expired
    private String[] collectPendingIds() {
        // First pass gathers the distinct cipher key ids in parameter order. Second pass keeps
        // those with no cached key or whose validTillTimestamp has passed. For example, ids A, A,
        // B with A cached and still valid give ["B"]. Null is returned both when nothing is
        // pending and when no parameter uses a key.
        Vector vector = new Vector();
        for (int i = 0; i < formData.parameters.length; i++) {
            if (formData.parameters[i].cipherKeyId != null && !vector.contains(formData.parameters[i].cipherKeyId)) {
                vector.addElement(formData.parameters[i].cipherKeyId);
            }
        }
        String[] keyIds = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            keyIds[i] = (String) vector.elementAt(i);
        }
        if (keyIds != null) {
            Vector pending = new Vector();
            for (int i = 0; i < keyIds.length; i++) {
                String keyId = keyIds[i];
                AppConfig.getInstance();
                ServiceKey cachedKey;
                if ((cachedKey = AppConfig.getServiceKey(keyId)) == null || System.currentTimeMillis() > cachedKey.validTillTimestamp) {
                    pending.addElement(keyId);
                }
            }
            if (pending.size() > 0) {
                String[] pendingIds = new String[pending.size()];
                for (int i = 0; i < pending.size(); i++) {
                    pendingIds[i] = (String) pending.elementAt(i);
                }
                return pendingIds;
            }
        }
        return null;
    }

    /**
     * The ciphered string is built from the parameters' currentValue fields, which handleCommand
     * has just filled. The payment task is given the parent screen and the title.
     */
    private void startPayment() throws AppException {
        String accountId;
        if (presetValue != null) {
            accountId = presetValue;
        } else {
            accountId = ServicesSettings.getCurrentSupplier().supplierSkyCashId;
        }
        PaymentRequest paymentRequest = new PaymentRequest(Starter.getTipCom().getLogin(), accountId, null, formData.buildCipheredString(), false);
        MoneyTransferTask moneyTransferTask = new MoneyTransferTask(paymentRequest, formData, this, parent, title);
        moneyTransferTask.startWorkers();

    }

    /**
     * First pass collects the hiddenLabels of the selected value of every list field. Second pass
     * re-enables and makes focusable every widget, then disables those whose parameter prefixCode
     * is in that set. Because of the reset, a field hidden by an earlier selection becomes
     * editable again once another value is chosen. Example: a selected value with hiddenLabels
     * {"X"} disables the field whose prefixCode is "X".
     */
    private void refreshSelectionStates() {
        Vector vector = new Vector();
        for (int nChoice = 0; nChoice < formData.parameters.length; nChoice++) {
            ProductParameter productParameter = formData.parameters[nChoice];
            if ("list".equals(productParameter.type) && fieldItems[nChoice] instanceof ChoiceField) {
                ChoiceField choiceField = (ChoiceField) fieldItems[nChoice];
                String[] stringArray = productParameter.listValues[choiceField.getSelectedIndex()].hiddenLabels;
                if (stringArray != null) {
                    for (int nClear = 0; nClear < stringArray.length; nClear++) {
                        if (!vector.contains(stringArray[nClear])) {
                            vector.addElement(stringArray[nClear]);
                        }
                    }
                }
            }
        }
        for (int nForm = 0; nForm < formData.parameters.length; nForm++) {
            ProductParameter productParameter = formData.parameters[nForm];
            Editable editable = (Editable) fieldItems[nForm];
            if (editable != null) {
                editable.setEditable(true);
                editable.setFocusable(true);
            }
            for (int nField = 0; nField < vector.size(); nField++) {
                if (productParameter.prefixCode.equals(vector.elementAt(nField)) && editable != null) {
                    editable.setEditable(false);
                    editable.setFocusable(false);
                }
            }
        }

    }

    /**
     * Looks up which field holds the focus. A contact field gets both picker commands inserted at
     * position 2, and any other field has them removed. When the focus is on something that is not
     * a field, such as a label, the commands stay as they were.
     */
    public final void notifySelected() {
        super.notifySelected();
        logger.log("formManagerSelectionChanged " + list.getSelectedIndex());
        for (int nContact = 0; nContact < this.fieldItems.length; nContact++) {
            if (this.getSelectedItem() == this.fieldItems[nContact]) {
                if ("contact".equals(this.formData.parameters[nContact].type)) {
                    logger.log("inserting 'contact' commands");
                    this.addCommandAt(this.chooseFavsCommand, 2);
                    this.addCommandAt(this.choosePhonebookCommand, 2);
                } else {
                    logger.log("removing 'contact' commands");
                    this.removeCommand(this.chooseFavsCommand);
                    this.removeCommand(this.choosePhonebookCommand);
                }
                break;
            }
        }
    }

    /**
     * A picker result is written into the currently selected item, which assumes the focus is
     * still on the contact text field that opened the picker. A successful key cache continues
     * with startPayment, and a failed one reports a server-side error.
     */
    public final void onResult(Object object, boolean status, String string) {
        if ((object instanceof ContactPickerScreen) && status) {
            TextInputField textInput = (TextInputField) this.getSelectedItem();
            textInput.setTextSilently(string);
        } else if (object instanceof ItemCacheTask) {
            if (status) {
                try {
                    this.startPayment();
                } catch (AppException appException) {
                    appException.setReturnScreen(this);
                    errorHandler.report(appException);
                }
            } else {
                try {
                    throw new AppException("errorServerSide", true, this.getClass().getName() + ":542");
                } catch (AppException appException) {
                    errorHandler.report(appException);
                }
            }
        }
    }

    /**
     * A list choice changed, so the set of hidden fields is recomputed.
     */
    public final void onItemSelected(int nIndex) {
        Progress.update();
        this.refreshSelectionStates();
    }

    public final BaseScreen getParent() {
        return this.parent;
    }

}
