package unnamed;

final class ResendCodeItem extends RoundedBox {

    private long lastSentTime = 0;

    public ResendCodeItem(ActivationCodeForm activationForm) {
        super(activationForm.form, BaseScreen.strings.getString("sendPassAgain"), 75);
        setAutoX(true);
        // 12 per cent from the left: the 75 per cent wide box stands in the middle.
        setX(12);
    }

    /**
     * Called repeatedly to refresh the label. A lastSentTime of 0 makes the item available at
     * once.
     */
    public void tick() {
        // The code may be requested again three minutes after the last one was sent.
        if (System.currentTimeMillis() < lastSentTime + 3 * 60 * 1000) {
            // The countdown shows one second less than the real remaining time. For example,
            // 10,000 ms after sending, it shows the duration for 169,000 ms. The item cannot be
            // focused while waiting.
            labelField.setText(StringSplitter.formatDuration(lastSentTime + 3 * 60 * 1000 - 1000 - System.currentTimeMillis()));
            setFocusable(false);
            setSelected(false);
        } else {
            labelField.setText(BaseScreen.strings.getString("sendPassAgain"));
            setFocusable(true);
            setSelected(true);
        }
    }

    public void setLastSentTime(long lastSentTime) {
        this.lastSentTime = lastSentTime;
    }
}
