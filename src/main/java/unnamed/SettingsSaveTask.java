package unnamed;

public final class SettingsSaveTask extends ScreenTask {
	
	private String key;
	private BaseScreen nextScreen;
	
	public SettingsSaveTask(ServerSession controller, BaseScreen screen, BaseScreen nextScreen, String key) {
		super(controller, screen, true);
		this.nextScreen = nextScreen;
		this.key = key;
	}
	
	protected final void showWaitingScreen() {
		display.setMessage(sky.ServicesSettings.getCurrentTitle(), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		controller.loadTransactions(key, 1000);
		// The items are stored before the cancel check, so they are kept even when the task is
		// cancelled.
		sky.ServicesSettings.setItems(key, controller.getPurchasedItems());
		if(cancelled)
			return;
		nextScreen.show();
	}
}
