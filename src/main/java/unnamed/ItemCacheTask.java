/*
 * Fetches encryption keys for the given item ids and stores each one as a ServiceKey under its
 * service name. It then tells the callback whether every key was stored.
 */
package unnamed;

import sky.Starter;

public final class ItemCacheTask extends ScreenTask {
	
	private String itemIds[];
	private ResultListener callback;
	
	public ItemCacheTask(BaseScreen screen, String itemIds[], ResultListener callback) {
		super(Starter.getTipCom(), screen, true);
		this.itemIds = itemIds;
		this.callback = callback;
	}
	
	protected final void showWaitingScreen() {
		display.setMessage(sky.ServicesSettings.getCurrentTitle(), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		JsonArray keys = controller.getEncryptionKeys(itemIds);
		boolean hasErrors = false;
		// A bad entry only sets hasErrors, so the remaining keys are still stored; the callback
		// then gets false.
		for(int i = 0; i < keys.length(); i++)
			try {
				ServiceKey serviceKey = new ServiceKey(keys.getJsonObject(i));
				sky.AppConfig.store(serviceKey.serviceName, serviceKey);
			} catch(Throwable throwable) {
				hasErrors = true;
			}
		
		// If the task was cancelled, the callback is never called.
		if(cancelled)
			return;
		if(hasErrors)
			callback.onResult(this, false, null);
		else
			callback.onResult(this, true, null);
	}
	
}
