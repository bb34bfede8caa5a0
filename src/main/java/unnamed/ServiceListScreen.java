/*
 * Drives a multi-level service browser whose current service list, supplier and settings live in
 * static ServicesSettings state shared with other screens. loadContent reads that state and
 * decides what to show, handleCommand updates it and either reloads or moves through the category
 * tree, and the show methods rebuild the screen. servicesList and list are always cleared and
 * filled together with the same panels, so a selected index in list matches the panel shown.
 * level, groupStack and currentGroup record where the user is inside the tree, so back and show()
 * can restore the position.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import sky.AppConstants;
import sky.AppException;
import sky.ServicesSettings;
import sky.Starter;

/**
 * Navigation runs from service lists to suppliers, then provider options, then the category tree,
 * then a product. level is 1 for service lists, 2 for the supplier or option level, and 3 inside
 * the tree.
 */
public final class ServiceListScreen extends BaseScreen {

    private Command backCommand;
    private Command selectCommand;
    private Command buyCommand;
    private BaseScreen parent;
    private ItemList servicesList;
    private ServerSession tipCom;
    /**
     * The category being shown. Its selectedIndex is saved before entering a child, so back
     * restores the position.
     */
    private CategoryNode currentGroup;
    private ChargeableServiceInfo currentProvider;
    /**
     * Ancestors of currentGroup. It is empty at the tree root and outside the tree.
     */
    private Stack groupStack;
    private int level;
    /**
     * Makes account confirmation start at most once per pass: the first loadContent for an
     * unconfirmed supplier sets it and starts the task, and the next one clears it without
     * starting another.
     */
    private boolean retryPending;
    /**
     * Static, so icons loaded by one instance are shared by all. Created in the static
     * initializer.
     */
    private static Hashtable imageCache;
    /**
     * Position in the service lists, restored when level 1 is rebuilt.
     */
    private int selectedIndex;
    private Banner headerItem;
    /**
     * Pairs of a service list key and the number used in its icon file name. Some numbers are
     * shared, and any key not listed falls back to "1".
     */
    private final String[][] iconCodes = {{"transportTickets", "2"}, {"parking", "3"}, {"gsmTopUps", "4"},
        {"games", "5"}, {"books", "6"}, {"events", "7"},
        {"cashpointWithdrawal", "8"}, {"music", "9"}, {"railwayTickets", "10"},
        {"cinema", "11"}, {"skycashClick", "12"}, {"smsSC", "13"},
        {"loteries", "14"}, {"discounts", "15"}, {"nkpl", "16"},
        {"smsparking", "3"}, {"vote", "17"}, {"votevop", "18"}, {"skycashTopUps", "1"},
        {"taxi", "19"}, {"globallotto", "14"}};

    /**
     * Clearing the modified flag makes the first loadContent start a ServiceListTask instead of
     * reading settings already held.
     */
    public ServiceListScreen(BaseScreen owner) {
        currentGroup = null;
        groupStack = new Stack();
        retryPending = false;
        selectedIndex = 0;
        tipCom = Starter.getTipCom();
        parent = owner;
        level = 1;
        ServicesSettings.setModified(false);
    }

    ServiceListScreen(BaseScreen owner, boolean addBeneficiary) {
        this(owner);
        // Starting at level 2 makes loadContent go straight to supplier handling for the current
        // service list.
        level = 2;
    }

    /**
     * Only the empty containers, the header banner and the commands are set up here. The panels
     * come from loadContent via show or refresh.
     */
    public final void build() {
        setTitle(this.strings.get("services"), false);
        servicesList = new ItemList(form, 0, 0, 100, 0, false, false, true, 0, 20);
        servicesList.setListener(this.list);
        this.addToForm(this.servicesList);

        this.headerItem = new Banner(form, 2, "---", FormStyles.boldFont);

        this.list.setWrapping(true);
        this.disableSoftKeys(false);
        backCommand = new Command(strings.get("back"), Command.BACK, 1);
        buyCommand = new Command(strings.get("buy"), Command.ITEM, 2);
        selectCommand = new Command(strings.get("select"), Command.ITEM, 2);

        this.addCommand(null);
        this.addCommand(backCommand);
    }

    public final void updateContent() {
    }

    /**
     * Reloads from the shared settings state after the base refresh.
     */
    public final void refresh() {
        super.refresh();
        this.loadContent();
    }

    /**
     * Back pops the category stack first. At the tree root it returns to the options, or straight
     * to the service lists when the single option was skipped on the way in. At level 2 a supplier
     * that is not remembered is dropped, and the supplier list reopens at the previous one.
     */
    public final void handleCommand(Command command) {
        if (command == backCommand) {
            if (!groupStack.empty()) {
                currentGroup = (CategoryNode) groupStack.pop();
                this.showGroup(currentGroup);
            } else if (level == 3) {
                ServiceOptionList serviceOptionList = ServicesSettings.getContextMenuOption(currentProvider.serviceType);
                // A single option was opened directly by showProviderItems without showing the
                // options list, so back skips it as well.
                if (serviceOptionList.options.length == 1) {
                    Progress.update();
                    this.showServices();
                } else {
                    this.showProviderItems();

                }
            } else if (level == 2) {
                if (ServicesSettings.getCurrentSupplier() == null
                        || ServicesSettings.getCurrentSupplier().rememberSupplierForServiceType) {
                    this.showServices();
                } else {

                    // Remembers the supplier code before clearing it, so the rebuilt supplier list
                    // can reselect it. If several panels match, the last match stays selected.
                    String prev = ServicesSettings.getCurrentSupplier().supplierCode;
                    ServicesSettings.setCurrentSupplier(null);
                    this.showSuppliers(ServicesSettings.getCurrentServiceList().key);


                    for (int i = 0; i < this.list.getChildCount(); i++) {
                        Widget item = this.list.getChild(i);
                        if (item instanceof ItemPanel) {
                            ItemPanel panel = (ItemPanel) item;
                            if (panel.getSupplier().supplierCode.equals(prev)) {
                                this.list.selectAt(i, true);
                            }
                        }
                    }

                }

            } else {
                parent.show();
            }
        } else if (command == buyCommand || command == selectCommand) {
            // The selected panel's kind decides the step: 1 a service list, 2 a supplier, 3 a
            // category with children, 4 a product leaf, 5 a provider option.
            ItemPanel panel = (ItemPanel) this.list.getSelected();

            switch (panel.getKind()) {
                case 1:
                    // Remembers the service list's position, then moves to level 2. A supplier
                    // that is not remembered for this service type is dropped, so loadContent
                    // shows suppliers again or selects the only one.
                    selectedIndex = this.list.getSelectedIndex();
                    level = 2;
                    ServicesSettings.setCurrentServiceList(panel.getOption());
                    Service currentSupplier = ServicesSettings.getCurrentSupplier();
                    if (currentSupplier != null && !currentSupplier.rememberSupplierForServiceType) {
                        ServicesSettings.setCurrentSupplier(null);
                    }
                    this.loadContent();
                    break;
                case 2:
                    String supplierCode = panel.getSupplier().supplierCode;
                    ServicesSettings.setCurrentSupplier(supplierCode);
                    this.loadContent();
                    break;
                case 3:
                    {
                        // The parent keeps its cursor position and is pushed onto the stack, and
                        // the child always opens at its first entry.
                        currentGroup.selectedIndex = this.list.getSelectedIndex();// to go into group
                        groupStack.push(currentGroup);
                        currentGroup = panel.getCategory();
                        currentGroup.selectedIndex = 0;
                        this.showGroup(currentGroup);
                    }
                    break;
                case 4:
                    // Dynamic products are fetched by a task first. Static ones open a form at
                    // once with this screen as parent, and because show() does not reload inside
                    // the tree, returning keeps the position.
                    if (panel.getCategory().dynamicProduct) {
                        new ProductLoadTask(ServicesSettings.getCurrentSupplier(), panel.getCategory(), tipCom, this).startWorkers();
                    } else {
                        new FormScreen(panel.getCategory().leafNodeData, this).show();
                    }
                    break;
                case 5:
                    this.openOffer(panel.getOffer());
                    break;
                default:
                    break;
            }
        }
    }

    private void openOffer(ServiceOption option) {
        // Stored first, because later titles and the tree banner read the current settings name.
        ServicesSettings.setCurrentSettings(option);

        if ("buy".equals(option.optionCode)) {
            // Opens the provider's tree root but leaves groupStack as it is, unlike showTreeRoot,
            // which clears it.
            this.showCurrentGroup();
        } else if ("showPurchasedItems".equals(option.optionCode)) {
            new ListScreen(ServicesSettings.getCurrentSupplier(), this).show();
        } else if ("changeSettings".equals(option.optionCode)) {
            // Clears the supplier and the whole tree position, so the reload at level 2 shows the
            // suppliers again or selects the single one.
            ServicesSettings.setCurrentSupplier(null);
            this.currentGroup = null;
            this.groupStack.removeAllElements();
            this.loadContent();
        } else {

            errorHandler.report(new AppException("Opcja niedostępna.", this));
        }
    }

    private void showServices() {
        // Back to level 1. The lists are rebuilt only when the settings are marked modified, and
        // otherwise loadContent fetches them.
        level = 1;
        this.setTitle(this.strings.get("services"), true);
        this.clearFocusItem(true);
        this.loadContent();

    }

    /**
     * Clearing the stack makes back from the root leave the tree instead of popping stale
     * ancestors.
     */
    public final void showTreeRoot() {
        groupStack.removeAllElements();
        this.showCurrentGroup();
    }

    /**
     * The title needs both a current service list and a current supplier. The list scrolls to the
     * group's saved index.
     */
    private void showGroup(CategoryNode group) {
        level = 3;

        // Each child becomes a panel in both containers. The title also needs a current supplier,
        // and the header shows the current settings name.
        CategoryNode[] categoryNodes = group.children;
        servicesList.removeAll();
        list.removeAll();
        for (int i = 0; i < categoryNodes.length; i++) {
            ItemPanel panel = new ItemPanel(this, servicesList, categoryNodes[i], (byte) 0);
            servicesList.addChild(panel);
            list.addChild(panel);
        }
        form.rebuild();
        this.setTitle(ServicesSettings.getCurrentServiceList().value + " - " + ServicesSettings.getCurrentSupplier().supplierDisplayName, true);

        this.headerItem.setTitle(ServicesSettings.getCurrentSettingsName(), FormStyles.boldFont);

        this.setFocusItemAndSync(this.headerItem, true);
        // Commands are reset so only select and back remain, in that order.
        this.clearCommands();
        this.addCommand(this.selectCommand);
        this.addCommand(this.backCommand);

        this.list.selectAt(group.selectedIndex, true);
    }

    public final void show() {
        super.show();
        // Inside the tree (its root too) nothing is reloaded, so returning from a form keeps the
        // position. Clearing retryPending lets the next load start a new confirmation.
        if (groupStack.isEmpty() && level != 3) {
            this.loadContent();
        }
        this.retryPending = false;
    }

    private void showSuppliers(String serviceType) {
        // Only suppliers whose serviceType equals the given key are listed, and the cursor starts
        // on the first one.
        Service[] suppliers = ServicesSettings.getSuppliers();

        servicesList.removeAll();
        list.removeAll();
        for (int i = 0; i < suppliers.length; i++) {
            if (suppliers[i].serviceType.equals(serviceType)) {
                ItemPanel panel = new ItemPanel(this, servicesList, suppliers[i]);
                servicesList.addChild(panel);
                list.addChild(panel);
            }
        }
        form.rebuild();
        this.setTitle(ServicesSettings.getCurrentServiceList().value, true);

        this.headerItem.setTitle(this.strings.get("suplliersTitle"), FormStyles.boldFont);

        this.setFocusItemAndSync(this.headerItem, true);

        this.clearCommands();
        this.addCommand(this.selectCommand);
        this.addCommand(this.backCommand);
        this.list.selectAt(0, true);
    }

    /**
     * The loop repeats only after a single supplier is auto-selected, or after a flagged supplier
     * is found to have no service list. Every other path breaks. Load errors are ignored here.
     * When the settings are not modified, they are fetched by ServiceListTask.
     */
    private void loadContent() {
        while (true) {
            // Settings are loaded at most once. A load failure is swallowed and the decision below
            // uses whatever state results.
            if (!ServicesSettings.isLoaded()) {
                try {
                    ServicesSettings.getInstance().load();
                } catch (AppException appException) {
                }
            }
            if (ServicesSettings.isModified()) {
                if (this.level == 1) {
                    // Level 1: one panel per service list, each icon loaded on first use.
                    KeyValue[] lists = ServicesSettings.getServiceLists();

                    this.servicesList.removeAll();
                    this.list.removeAll();
                    if (lists != null && lists.length != 0) {
                        for (int i = 0; i < lists.length; i++) {
                            String key = lists[i].key;
                            if (!imageCache.contains(key)) {
                                String id = "1";
                                for (int j = 0; j < this.iconCodes.length; j++) {
                                    if (this.iconCodes[j][0].equals(key)) {
                                        id = this.iconCodes[j][1];
                                        break;
                                    }
                                }

                                // Unknown keys share one cache entry, "__default". For example,
                                // "parking" maps to "3", so its image name is "/u3" +
                                // IMAGE_VERSION + ".png".
                                if (id.equals("1")) {
                                    key = "__default";
                                }

                                String imageName = "/u" + id + AppConstants.IMAGE_VERSION + ".png";
                                if (imageCache.contains(key)) {
                                    continue;
                                }
                                Image icon;
                                try {
                                    icon = Image.createImage(imageName);
                                } catch (Throwable th) {
                                    // A missing or unreadable image is replaced by a 1x1 image, so
                                    // the panel still has an icon and the failure is cached rather
                                    // than retried.
                                    icon = Image.createImage(1, 1);
                                }
                                imageCache.put(key, icon);
                            }

                            ItemPanel panel = new ItemPanel(this, this.servicesList, lists[i], (byte) 0);
                            this.servicesList.addChild(panel);
                            this.list.addChild(panel);
                        }
                        this.form.rebuild();
                        this.setTitle(this.strings.get("services"), true);
                        this.clearFocusItem(true);

                        this.clearCommands();

                        this.addCommand(this.selectCommand);
                        this.addCommand(this.backCommand);
                        this.list.selectAt(this.selectedIndex, true);
                    } else {
                        // With no service lists the screen shows only a notice and back.
                        this.clearAll();
                        this.addToForm(new Spacer(5 * AppConstants.SPACER_HEIGHT));
                        this.addToForm(new TextItem(this.form, this.strings.get("noServices"), FormStyles.boldFont, 100, true, 0, 1));
                        this.addCommand(null);
                        this.addCommand(this.backCommand);
                        break;
                    }
                    break;
                } else {
                    // With no current supplier, a service list with exactly one supplier selects
                    // it and loops again to handle that supplier. Otherwise the supplier list is
                    // shown.
                    if (ServicesSettings.getCurrentSupplier() == null) {
                        Service[] suppliers = ServicesSettings.getSuppliers();
                        Vector vector = new Vector();
                        for (int i = 0; i < suppliers.length; i++) {
                            if (suppliers[i].serviceType.equals(ServicesSettings.getCurrentServiceList().key)) {
                                vector.addElement(suppliers[i]);
                            }
                        }
                        if (vector.size() == 1) {
                            ServicesSettings.setCurrentSupplier(((Service) vector.firstElement()).supplierCode);
                        } else {
                            this.showSuppliers(ServicesSettings.getCurrentServiceList().key);
                            break;
                        }
                    } else {
                        // A supplier without its flag set needs confirmation. The task is started
                        // only when no confirmation is already pending, and the loop stops either
                        // way.
                        if (!ServicesSettings.getFlag(ServicesSettings.getCurrentSupplier().supplierCode)) {
                            if (!this.retryPending) {
                                this.retryPending = true;
                                new ConfirmAccountTask(tipCom, ServicesSettings.getCurrentSupplier(), this, this).startWorkers();
                                ServicesSettings.getServicesList(ServicesSettings.getCurrentSupplier().supplierCode);
                            } else {
                                this.retryPending = false;
                            }
                            break;
                        } else {
                            // A flagged supplier with a services list shows its options. If the
                            // list is missing, the flag is cleared and the loop runs again, taking
                            // the confirmation branch above.
                            currentProvider = ServicesSettings.getServicesList(ServicesSettings.getCurrentSupplier().supplierCode);
                            if (currentProvider != null) {
                                this.showProviderItems();
                                break;
                            }
                            ServicesSettings.setFlag(ServicesSettings.getCurrentSupplier().supplierCode, false);
                        }
                    }

                }

            } else {
                // Settings not marked modified are fetched by a task given the parent screen, and
                // the loop stops.
                new ServiceListTask(tipCom, parent, this).startWorkers();
                break;
            }
        }
    }

    private void showProviderItems() {
        // A single option is opened directly and level is left unchanged. Otherwise level 2 lists
        // one panel per option, each built from a new ServiceOption with the option's code and
        // display name.
        ServiceOptionList serviceOptionList = ServicesSettings.getContextMenuOption(currentProvider.serviceType);
        if (serviceOptionList.options.length == 1) {//go directly
            openOffer(serviceOptionList.options[0]);
            return;
        }
        level = 2;
        servicesList.removeAll();
        list.removeAll();
        ItemPanel panel;
        if (serviceOptionList != null) {
            for (int i = 0; i < serviceOptionList.options.length; i++) {
                panel = new ItemPanel(this, servicesList, new ServiceOption(serviceOptionList.options[i].optionCode, serviceOptionList.options[i].displayName), (byte) 0);
                servicesList.addChild(panel);
                list.addChild(panel);

            }
        }
        form.rebuild();
        this.setTitle(ServicesSettings.getCurrentServiceList().value + " - " + ServicesSettings.getCurrentSupplier().supplierDisplayName, true);

        this.clearFocusItem(true);
        this.clearCommands();
        this.addCommand(this.selectCommand);
        this.addCommand(this.backCommand);
        this.list.selectAt(0, true);
    }

    /**
     * Does nothing while no provider has been loaded.
     */
    private void showCurrentGroup() {
        if (this.currentProvider != null) {
            this.currentGroup = this.currentProvider.infoTree;
            this.showGroup(this.currentGroup);
        }

    }

    /**
     * Gives other classes in the package the shared icon table.
     */
    static Hashtable getImageCache() {
        return imageCache;
    }

    /**
     * Package-level access to an instance's buy command. handleCommand treats it like select, but
     * this class never adds it to the screen itself.
     */
    static Command getBuyCommand(ServiceListScreen screen) {
        return screen.buyCommand;
    }

    static {
        imageCache = new Hashtable();
    }
}
