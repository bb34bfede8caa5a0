/*
 * Behind a wait message, loads the chosen account's service info and options and marks its
 * supplier flag. It then opens the next screen, unless the task was cancelled in the meantime.
 */
package unnamed;

public final class ConfirmAccountTask extends ScreenTask {
	
	private BaseScreen nextScreen;
	private Service account;
	
	public ConfirmAccountTask(ServerSession controller, Service account, BaseScreen screen, BaseScreen nextScreen) {
		super(controller, screen, true);
		this.nextScreen = nextScreen;
		this.account = account;
	}
	
	protected final void showWaitingScreen() {
		display.setMessage(sky.ServicesSettings.getCurrentTitle(), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		controller.loadServiceInfo(account, sky.ServicesSettings.getValue(account.supplierCode));
		ChargeableServiceInfo serviceInfo = sky.ServicesSettings.getServicesList(account.supplierCode);
		if(cancelled)
			return;
		// The options key is the category of the stored service list when one exists for the
		// supplier. Otherwise it is the account's own service type.
		if(serviceInfo != null)
			controller.loadOptions(serviceInfo.infoTree.categoryName);
		else
			controller.loadOptions(account.serviceType);
		sky.ServicesSettings.setFlag(account.supplierCode, true);
		if(cancelled)
			return;
		nextScreen.show();
	}
	
}
