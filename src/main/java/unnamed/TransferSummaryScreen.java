/*
 * Shows one transaction's date, detail with status, amount, reference and note inside a single
 * banner. The Back command returns to the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import sky.AppConstants;
import sky.Strings;

/**
 * Shows transfer details for a transaction
 */
public final class TransferSummaryScreen extends BaseScreen {
    //------<model>
    private TransactionViewModel transaction;
    //------</model>
    //------<view>
    private Command backCommand;
    //------</view>
    //------<view>
    private BaseScreen parentScreen;
    //------</view>

    public TransferSummaryScreen(TransactionViewModel transaction, BaseScreen parentScreen) {
        this.transaction = transaction;
        this.parentScreen = parentScreen;
    }

    //Start: BaseScreen implementation

    public final void build() {
        setTitle(Strings.get("trans"), false /*allowListSelect*/);

        Banner banner = new Banner(this.form, 1);

        // build content and fill to banner
        ItemList content = new ItemList(this.form, 0, 0, 100, 0, false, false, true, AppConstants.SPACING, 20);
        // top space
        content.addChild(new Spacer(2 * AppConstants.SPACING));

        content.addChild(new TextLabel(content, transaction.date, MainCanvas.smallFont, 0x808080, false));

        content.addChild(new Spacer(3 * AppConstants.SPACING));
        // A non-empty status follows the detail after a backslash, so detail "Payment" with status
        // "OK" gives "Payment\OK".
        content.addChild(new TextLabel(content,
                new StringBuffer()
                    .append(transaction.detailLine)
                    .append((transaction.statusText.length() > 0) ? ("\\" + transaction.statusText) : "")
                    .toString(),
                MainCanvas.largeFont,
                false));
        // An empty amount adds no line. A leading minus colours it red and anything else green, so
        // "-5.00" is red and "5.00" is green.
        if (transaction.amount.length() > 0) {
            content.addChild(new TextLabel(content, transaction.amount,
                MainCanvas.largeFont,
                (transaction.amount != null && transaction.amount.startsWith("-")) ? 0xcc0000 : 0x009900, false));
        }
        content.addChild(new Spacer(5 * AppConstants.SPACING));
        content.addChild(new TextLabel(content, Strings.get("payRef"), 0x808080, false));
        content.addChild(new TextLabel(content, transaction.reference, MainCanvas.largeFont, false));
        content.addChild(new Spacer(3 * AppConstants.SPACING));
        content.addChild(new TextLabel(content, Strings.get("shortMessage"), 0x808080, false));
        content.addChild(new TextLabel(content, transaction.note, MainCanvas.largeFont, false));
        // bottom space
        content.addChild(new Spacer(2 * AppConstants.SPACING));
        //custom content stretch
        banner.addChild(content);
        // Shifting left by one doubles SPACING, giving the banner one SPACING of padding on each
        // side of the content.
        banner.setHeight(content.getHeight() + (AppConstants.SPACING << 1));

        addToForm(banner);

        backCommand = new Command(Strings.get("back"), Command.BACK, 1);

        addCommand(null);
        addCommand(backCommand);
    }

    public final void updateContent() {
    }

    public final void handleCommand(Command command) {
        // Matches by command type, so any back-type command returns to the parent screen.
        if (command.getCommandType() == Command.BACK) {
            parentScreen.show();
        }
    }
}
