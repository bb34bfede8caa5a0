/*
 * Lists the session's transaction history and opens a TransferSummaryScreen for the chosen row.
 * build first shows a wait banner and a gauge. rebuildList runs from show while loaded is false
 * and reads the history from historyStore; if nothing is cached it starts a HistoryLoadTask
 * instead. Once data exists, the rows go into two containers: transactionList, which lays them
 * out, and the screen's list, which tracks the selection. Refresh clears loaded and starts a new
 * load, so the next show rebuilds.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import sky.AppConstants;
import sky.AppMain;

public final class TransactionHistoryScreen extends BaseScreen {

    private ItemList transactionList;
    private BaseScreen previousScreen;
    private ServerSession historyStore;
    private boolean loaded = false;
    private Transaction[] transactions;
    private AnimatedGauge progressIndicator;
    private Command backCommand;
    private Command selectCommand;
    private Command refreshCommand;

    public TransactionHistoryScreen(ServerSession historyStore, BaseScreen previousScreen) {
        this.historyStore = historyStore;
        // A null previousScreen falls back to a screen from AppMain.createUiManager, so back still
        // has a target.
        if (previousScreen != null) {
            this.previousScreen = previousScreen;
        } else {
            this.previousScreen = AppMain.createUiManager();
        }
    }

    public void build() {
        setTitle(BaseScreen.strings.getString("historyTitle"), false);
        this.transactionList = new ItemList(form, 0, 0, 100, 0, false, false, true, 0, 20);
        this.transactionList.setListener(this.list);
        Banner label = new Banner(form, 1, BaseScreen.strings.getString("pleaseWait"), FormStyles.normalFont);
        form.addChild(label);
        // Until the data is loaded, a gauge stands in for the list. show() later calls
        // rebuildList to replace it.
        if (loaded) {
            rebuildList();
        } else {
            addSpacer();
            this.progressIndicator = new AnimatedGauge(form);
            addToForm(progressIndicator);
        }
        list.onFocusGained();
        backCommand = new Command(BaseScreen.strings.getString("back"), Command.BACK, 3);
        selectCommand = new Command(BaseScreen.strings.getString("select"), Command.ITEM, 1);
        refreshCommand = new Command(BaseScreen.strings.getString("refresh"), Command.ITEM, 2);
        addCommand(selectCommand);
        addCommand(refreshCommand);
        addCommand(backCommand);
    }

    private void rebuildList() {
        // The index is read before the lists are cleared, so the same position is selected again
        // after a refresh.
        int oldIndex = list.getSelectedIndex();
        transactionList.removeAll();
        list.removeAll();
        transactions = this.historyStore.getHistory();
        if (transactions == null) {
            // Nothing cached yet, load the history first.
            new HistoryLoadTask(historyStore, previousScreen, this).startWorkers();
            return;
        }
        // An empty history gets a centred notice and loses the select command; the loop below then
        // adds no rows.
        if (transactions.length == 0) {
            transactionList.addChild(new Spacer(5 * AppConstants.LINE_SPACING));
            transactionList.addChild(new TextItem(transactionList, BaseScreen.strings.getString("listEmpty"), FormStyles.boldFont, 100, true, 0, Graphics.HCENTER));
            removeCommand(selectCommand);
            addCommandAt(null, 0);
        }
        for (int i = 0; i < transactions.length; i++) {
            TransactionViewModel item = new TransactionViewModel(transactions[i]);
            TransactionItem child = new TransactionItem(this, transactionList, item);
            transactionList.addChild(child);
            list.addChild(child);
        }
        // Replacing the form's children removes the wait banner and the gauge.
        form.removeAll();
        form.addChild(list);
        form.addChild(transactionList);
        selectIndex(oldIndex);
        // Set only at the end, so a null history, which returns early, leaves loaded false and the
        // next show tries again.
        loaded = true;
    }

    public void updateContent() {}

    public void handleCommand(Command command) {
        if (command == backCommand) {
            this.previousScreen.show();
        } else if (command == selectCommand) {
            // Without this guard the cast below could run on an empty or unloaded history, where
            // no TransactionItem exists to select.
            if (transactions != null && transactions.length > 0) {
                TransferSummaryScreen summaryScreen = new TransferSummaryScreen(((TransactionItem) list.getSelected()).getItem(), this);
                summaryScreen.show();
            }
        } else if (command == refreshCommand) {
            loaded = false;
            new HistoryLoadTask(historyStore, this, this).startWorkers();
        }
    }

    public void show() {
        super.show();
        if (!loaded) {
            rebuildList();
        }
    }

    /**
     * Lets TransactionItem fire this screen's select command when a row that is already selected
     * is tapped.
     */
    static Command getSelectCommand(TransactionHistoryScreen screen) {
        return screen.selectCommand;
    }

}
