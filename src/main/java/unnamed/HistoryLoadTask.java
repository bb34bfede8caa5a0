/*
 * Calls loadHistory with 15 behind a history wait message. It then shows the next screen, unless
 * the task was cancelled during the load.
 */
package unnamed;

public final class HistoryLoadTask extends ScreenTask {
	
	private BaseScreen nextScreen;
	
	public HistoryLoadTask(ServerSession controller, BaseScreen screen, BaseScreen nextScreen) {
		super(controller, screen, true);
		this.nextScreen = nextScreen;
	}
	
	protected final void showWaitingScreen() {
		display.setMessage(resources.getString("historyTitle"), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		controller.loadHistory(15);
		if(cancelled)
			return;
		nextScreen.show();
	}
	
}
