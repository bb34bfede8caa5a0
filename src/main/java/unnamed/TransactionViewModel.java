/*
 * Converts a Transaction into the display strings the history uses: a formatted amount and date,
 * the reference, a note, a title, a longer detail line and an optional status text. The message
 * type decides whether the counterparty comes from the sender or the recipient fields. Some types
 * then replace the title or add a status.
 */
package unnamed;

public final class TransactionViewModel {

    public String amount;
    public String date;
    public String reference;
    public String title;
    public String detailLine;
    /**
     * Stays empty unless a pending type sets it; TransactionItem appends it only when it is not
     * empty.
     */
    public String statusText = "";
    public String note;
    public Transaction transaction;
    private String partyName;

    public TransactionViewModel(Transaction item) {
        this.transaction = item;
        this.amount = TextUtil.formatAmount(item.getAmountInTicks(), true);
        this.date = TextUtil.formatDateTime(item.getMessageTimestamp(), item.getGmtOffset(), true);
        this.reference = item.getPayReference();
        this.note = item.getMessageText();
        // A missing message text becomes "", so readers of note never get null.
        if (note == null) {
            note = "";
        }
        // These seven types take the counterparty from the recipient ("to") fields; every other
        // type uses the sender ("from") fields.
        if (item.getMessageType().equals("debit")
                || item.getMessageType().equals("withdrawal")
                || item.getMessageType().equals("reservePending")
                || item.getMessageType().equals("reservePendingConfirmed")
                || item.getMessageType().equals("pendingPayTimedout")
                || item.getMessageType().equals("reservePendingCancelled")
                || item.getMessageType().equals("pendingPayConfirmed")) {
            partyName = item.getToName();
            // Example: a "debit" with an empty recipient name gets the recipient id as both title
            // and detail line. With a name, the title is the name and the detail line is "name
            // (id)".
            if (partyName == null || partyName.equals("")) {
                title = item.getToSkyCashId();
                detailLine = title;
            } else {
                title = partyName;
                detailLine = title + " (" + item.getToSkyCashId() + ")";
            }
        } else {
            partyName = item.getFromName();
            if (partyName == null || partyName.equals("")) {
                title = item.getFromSkyCashId();
                detailLine = title;
            } else {
                title = partyName;
                detailLine = title + " (" + item.getFromSkyCashId() + ")";
            }
        }
        // Deposits, withdrawals and fee debits overwrite both title and detailLine with a label
        // from strings, dropping the party chosen above. Pending types keep their party and only
        // get statusText.
        if ("deposit".equals(item.getMessageType())) {
            title = BaseScreen.strings.getString("deposit");
            detailLine = title;
        } else if ("massWithdrawal".equals(item.getMessageType())) {
            title = BaseScreen.strings.getString("massWithdrawal");
            detailLine = title;
        } else if ("withdrawal".equals(item.getMessageType())) {
            title = BaseScreen.strings.getString("withdrawal");
            detailLine = title;
        } else if ("smsFeeDebit".equals(item.getMessageType())) {
            title = BaseScreen.strings.getString("smsFeeDebit");
            detailLine = title;
        } else if ("withdrawalFeeDebit".equals(item.getMessageType())) {
            title = BaseScreen.strings.getString("withdrawalFeeDebit");
            detailLine = title;
        } else if ("accountFeeDebit".equals(item.getMessageType())) {
            title = BaseScreen.strings.getString("accountFeeDebit");
            detailLine = title;
        } else if ("transactionFeeDebit".equals(item.getMessageType())) {
            title = BaseScreen.strings.getString("transactionFeeDebit");
            detailLine = title;
        } else if ("reservePendingCancelled".equals(item.getMessageType())) {
            statusText = BaseScreen.strings.getString("reservePendingCancelled");
        } else if ("pendingPayTimedout".equals(item.getMessageType())) {
            statusText = BaseScreen.strings.getString("pendingPayTimedout");
        } else if ("pendingPayConfirmed".equals(item.getMessageType())) {
            statusText = BaseScreen.strings.getString("reservePendingConfirmed");
        } else if ("reservePending".equals(item.getMessageType())) {
            statusText = BaseScreen.strings.getString("reservePending");
        } else if ("reservePendingConfirmed".equals(item.getMessageType())) {
            statusText = BaseScreen.strings.getString("reservePendingConfirmed");
        }
    }
}
