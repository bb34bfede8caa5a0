/*
 * Lets the user pick a phone number from the device phone book (mode 1) or from a static
 * favourites list (mode 2). build lays out a search field, a scroll list and a loading gauge, then
 * starts a thread. That thread's run reads contacts through the PIM API into a static cache shared
 * by all pickers, filters them by the search text and rebuilds the list. Each row is a name,
 * number and number-type triple, and filtering and rebuilding run under the screen's lock.
 * Choosing a row reports its number to the callback and returns to the parent screen.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import sky.AppConstants;
import sky.AppException;
import sky.AppMain;
import sky.Logger;
import sky.Strings;

/**
 * Pick a contact from phone book
 */
public final class ContactPickerScreen extends BaseScreen implements TextInputListener, Runnable {
    //------<model>
    /** Contacts the list is built from */
    private Vector sourceItems;
    /** Contacts matching the current filter */
    private Vector filteredItems;
    /** 1 = phone book, 2 = favourites */
    private int mode;
    /* Cached contacts */
    private static Vector cachedContacts = null;
    /**
     * Favourites are filled by the static add and clear methods and shared by every picker. Mode 2
     * shows none of them until markFavsLoaded sets the flag below.
     */
    private static Vector favourites = new Vector();
    private static boolean favsLoaded = false;
    //------</model>

    //------<view>
    private ScrollView scrollView;
    private ItemList listBody;
    private TextInputField searchField;
    private AnimatedGauge loadingGauge;
    private Command selectCommand, // select contact
            backCommand; // cancel
    //------</view>

    /** Search string status */
    private String searchText = "";
    /**
     * Receives the chosen number through onResult, with this screen as the caller.
     */
    private ResultListener callback;
    private BaseScreen parentScreen;

    /**
     * Only stores the arguments. The widgets are created in build, so listHeight, run and the
     * command handling all need build to have run first.
     */
    public ContactPickerScreen(BaseScreen parentScreen, ResultListener callback, int mode) {
        this.parentScreen = parentScreen;
        this.callback = callback;
        this.mode = mode;
    }

    public final void build() {
        if (mode == 1) {
            setTitle(Strings.get("choosePhonebook"), false/*allowListSelect*/);
        } else if (mode == 2) {
            setTitle(Strings.get("chooseFavsTitle"), false/*allowListSelect*/);
        }

        //Filter field
        searchField = new TextInputField(form, null /*label*/,
            ""/*content or hint text*/, 15 /*max length*/, 0 /*number rows*/,
            MainCanvas.smallFont, AppConstants.CONTENT_WIDTH/*content width*/,
            -1 /*content height, -1 == one line*/,
            true/*border(black line around text box)*/, false/*highlightBorder(highlit outline when focused*/,
            0/*margin*/, 4, /*alignH(0==left, 4==right)*/
            AppConstants.CONTENT_X, 0 /*width, -1 == any*/,
            true/*wrapOnType*/, false/*topAlignBetweenControls*/,
            20/*shift relative to label*/, 0/*highlightColor*/
        );
        searchField.setListener(this);
        addSpacer();
        addToForm(searchField);
        addSpacer();

        //List
        scrollView = new ScrollView(form, 0, 0, 100, listHeight(), true, false, true, false, 20);
        listBody = new ItemList(scrollView, 0, 0, 100, 0, true, true, true /*focusable - so report navigation is true*/, 0, 20);
        scrollView.addChild(listBody);
        listBody.setListener(list);

        loadingGauge = new AnimatedGauge(scrollView);
        addToForm(new TextItem(form, Strings.get("pleaseWait"), MainCanvas.smallFont, 100, true, 0, Graphics.HCENTER));
        addToForm(loadingGauge);
        disableSoftKeys(false);
        scrollView.setVerticalKeys(false);
        scrollView.disableVerticalBar(false);
        //set focus to search field
        searchField.setSelected(true);
        //enable receipc of focus list events
        list.setLocked(true);
        // Contacts are read on their own thread, and run removes the gauge when it ends.
        new Thread(this).start();
        //-------- Commands --------
        selectCommand = new Command(Strings.get("select"), Command.ITEM, 1);
        backCommand = new Command(Strings.get("back"), Command.BACK, 2);

        addCommand(selectCommand);
        addCommand(backCommand);
    }

    public final void updateContent() {
    }

    /** Resizes the list */
    public final void onEnter() {
        // Recomputes the list height from the current content area each time the screen is
        // entered.
        scrollView.setHeight(listHeight());
    }

    public final void refresh() {
        super.refresh();
        // A refresh runs the loader again. In mode 1 a filled cache turns this into a re-filter
        // rather than a new PIM read.
        new Thread(this).start();
    }

    public final void run() {
        // Cleared first so that onTextCancelled does nothing while a load is in progress.
        sourceItems = null;
        try {
            //Populate contact list
            if (mode == 1) {
                // Because the cache is static, the phone book is read at most once per successful
                // load, shared by every picker.
                if (cachedContacts == null) {
                    Vector contacts = new Vector();
                    try {
                        PIM pim = PIM.getInstance();
                        String[] listNames = null;
                        try {
                            // If the device cannot list names, listNames stays null and the loop
                            // below runs once against the default contact list.
                            listNames = pim.listPIMLists(PIM.CONTACT_LIST);
                        } catch (Throwable t) {
                        }
                        for (int listIndex = 0; listIndex < (listNames == null ? 1 : listNames.length); listIndex++) {
                            try {
                                ContactList clist;
                                if (listNames == null) {
                                    clist = ((ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY));
                                } else {
                                    clist = ((ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, listNames[listIndex]));
                                }
                                Enumeration enm = clist.items();
                                // A list lacking both name fields, or lacking TEL, is skipped. An
                                // exception inside one list only skips the rest of that list.
                                if (!clist.isSupportedField(Contact.FORMATTED_NAME)
                                && !clist.isSupportedField(Contact.NAME)) {
                                    continue;
                                }
                                if (!clist.isSupportedField(Contact.TEL)) {
                                    continue;
                                }
                                while (enm.hasMoreElements()) {
                                    String name = "";
                                    Contact item = (Contact) enm.nextElement();
                                    //Name
                                    if (clist.isSupportedField(Contact.FORMATTED_NAME)) {
                                        // A formatted name is preferred over the structured NAME
                                        // field; a contact without one keeps an empty name.
                                        try {
                                            name = item.getString(Contact.FORMATTED_NAME, 0);
                                        } catch (Throwable t) {
                                        }
                                    } else if (clist.isSupportedField(Contact.NAME)) {
                                        // Up to ten NAME values are tried. Non-null parts are
                                        // joined with spaces and the trailing space is cut, so
                                        // parts {"Ann", null, "Lee"} give "Ann Lee". An index with
                                        // no value throws and is passed over.
                                        for (int i2 = 0; i2 < 10; i2++) {
                                            try {
                                                String[] names = item.getStringArray(Contact.NAME, i2);
                                                for (int i3 = 0; i3 < names.length; i3++) {
                                                    if (names[i3] == null) {
                                                        continue;
                                                    }
                                                    name += names[i3] + " ";
                                                }
                                                if (name.length() > 0 && name.endsWith(" ")) {
                                                    name = name.substring(0, name.length() - 1);
                                                }
                                            } catch (Throwable t) {
                                            }
                                        }
                                    } else {
                                        name = "(unknown)";
                                    }
                                    try {
                                        // Each phone number becomes its own row with the same
                                        // name, so a contact with two numbers appears twice. The
                                        // loop ends at the first index that throws, such as one
                                        // past the last number.
                                        for (int i2 = 0; i2 < 10; i2++) {
                                            String number = item.getString(Contact.TEL, i2);
                                            String numberType = null;
                                            try {
                                                // The type label is optional; if it cannot be read,
                                                // slot 2 of the triple stays null.
                                                numberType = clist.getAttributeLabel(item.getAttributes(Contact.TEL, i2));
                                            } catch (Throwable t) {
                                            }
                                            contacts.addElement(new String[]{name, number, numberType});
                                        }
                                    } catch (Throwable t) {
                                    }
                                }
                            } catch (Throwable t) {
                            }
                        }
                        // Only a finished read is cached; another loader never takes a partial one.
                        cachedContacts = contacts;
                    } catch (Throwable t) {
                        Logger.getInstance().log(new StringBuffer()
                            .append("PIM error. ").append(t.getMessage()).toString());
                        // The cache stays unset so the next picker retries the read, and the
                        // error returns to the parent screen.
                        cachedContacts = null;
                        throw new AppException(Strings.get("pimApiError"), parentScreen);
                    }
                }
            }

            // In mode 2, returning here while favourites are unloaded skips the gauge removal at
            // the end, so the gauge stays until a later run.
            if (mode == 1) {
                sourceItems = cachedContacts;
            } else if (mode == 2) {
                sourceItems = favourites;
                if (!favsLoaded) {
                    return; // favourites not loaded yet
                }
            }
            // onTextCancelled is synchronized on this screen too, so the loader and a cancelled
            // edit never rebuild the list at the same time.
            synchronized (this) {
                filterItems();
                rebuildList();
            }
        } catch (final AppException ex) {
            // Errors from the PIM read go to the error handler and any other failure is dropped.
            // In both cases the gauge is removed below.
            errorHandler.report(ex);
        } catch (final Throwable t) {
        }
        form.removeChild(loadingGauge);
    }

    /**
     * Keeps a contact when any space-separated word of its lower-cased name starts with the
     * lower-cased search text. For example, "ann" matches "Mary Ann" but not "Joanne".
     */
    private void filterItems() {
        //filter thru cached contacts, append to filtered array
        filteredItems = new Vector();
        searchText = searchField.getText().toLowerCase();

        for (int i = 0; i < sourceItems.size(); i++) {
            String[] contact = (String[]) sourceItems.elementAt(i);
            String[] words = TextUtil.split(contact[0].toLowerCase(), " ");
            for (int i2 = 0; i2 < words.length; i2++) {
                if (words[i2].startsWith(searchText)) {
                    filteredItems.addElement(contact);
                    // Stops at the first matching word, so a contact is added only once.
                    break;
                }
            }
        }
    }

    /**
     * Each row goes both to listBody for display and to list for focus, in the same order, so a
     * list index matches filteredItems. The form is then rebuilt from the search field and list,
     * and the first entry is selected.
     */
    private void rebuildList() {
        listBody.removeAll();
        list.removeAll();
        if (filteredItems.size() > 0) {
            for (int i = 0; i < filteredItems.size(); i++) {
                final String[] ci = (String[]) filteredItems.elementAt(i);
                ContactItem item = new ContactItem(this, form, ci[0], ci[1], 100, 1, true, false);
                listBody.addChild(item);
                list.addChild(item);
            }
        } else {
            // With no match, the view shows a spaced empty-list message and list gets no rows.
            listBody.addChild(new Spacer(2 * AppConstants.SPACING));
            listBody.addChild(new TextItem(listBody, Strings.get("listEmpty"), MainCanvas.smallFont, 100, true, 0, Graphics.HCENTER));
        }
        form.removeAll();
        addSpacer();
        form.addChild(searchField);
        addSpacer();
        form.addChild(scrollView);
        form.addChild(list);
        form.setListener(list);
        form.rebuild();
        selectIndex(0);
    }

    /**
     * Every command returns to the parent screen. Only select, with a valid row chosen, reports
     * that row's number to the callback first.
     */
    public final void handleCommand(Command command) {
        if (command == selectCommand) {
            if (filteredItems != null
            && filteredItems.size() > 0) {
                // The selected index must fall within the current filtered rows, which the rows in
                // list mirror one to one.
                if (list.getSelectedIndex() >= 0 && list.getSelectedIndex() < filteredItems.size()) {
                    callback.onResult(this, true, ContactItem.getContactLabel((ContactItem) list.getSelected()));
                }
            }
        }

        parentScreen.show();
    }

    private int listHeight() {
        // Space left after the search field, its two spacers and the form's three gaps above the
        // list, MARGIN each (BaseScreen.addSpacer and the form's spacing), e.g. 150 - 21 - 5*5.
        return AppMain.mainScreen.getContentArea().getHeight()
                - searchField.getHeight()
                - (5 * AppConstants.MARGIN);
    }

    /**
     * Filtering is re-run when text entry is cancelled; accepting text does nothing. While the
     * contacts load there is nothing to filter yet: the loader filters with the text once done.
     */
    public final synchronized void onTextCancelled() {
        if (sourceItems != null) {
            filterItems();
            rebuildList();
        }
    }

    public final void onTextAccepted() {
    }

    public static void clearFavourites() {
        favourites.removeAllElements();
    }

    /**
     * Each favourite is a triple like the phone book rows, with no number type.
     */
    public static void addFavourite(String label, String number) {
        favourites.addElement(new String[]{label, number, null});
    }

    public static void markFavsLoaded(boolean pickerActive) {
        // Only sets the flag. A picker already waiting in mode 2 shows the favourites on its next
        // run.
        favsLoaded = true;
    }

    static Command getSelectCommand(ContactPickerScreen instance) {
        // Lets ContactItem reach its picker's select command.
        return instance.selectCommand;
    }
}
