/*
 * Loads the service list for the main setting value, then collects the distinct service types with
 * their display names. It stores them and updates the supplier flags, then refreshes and shows the
 * next screen, unless the task was cancelled.
 */
package unnamed;

import java.util.Vector;

public final class ServiceListTask extends ScreenTask {
	
	private BaseScreen nextScreen;
	
	public ServiceListTask(ServerSession controller, BaseScreen screen, BaseScreen nextScreen) {
		super(controller, screen, true);
		this.nextScreen = nextScreen;
	}
	
	protected final void showWaitingScreen() {
		display.setMessage(resources.getString("services"), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		controller.loadServicesList(sky.ServicesSettings.getMainValue());
		Service services[];
		// With no suppliers, the main value is cleared and errorUnexpected is thrown. Its tag is
		// this class's name followed by :1, and nothing is thrown if the task was cancelled.
		if((services = sky.ServicesSettings.getSuppliers()) == null) {
			sky.ServicesSettings.setMainValue("");
			if(cancelled)
				return;
			throw new sky.AppException("errorUnexpected", getScreen(), true, (new StringBuffer()).append(getClass().getName()).append(":1").toString());
		}
		Vector vector = new Vector();
		// Keeps the first display name for each type, in first-seen order. For example, types A,
		// B, A give two entries: A, then B.
		for(int i = 0; i < services.length; i++) {
			Service service = services[i];
			boolean found = false;
			for(int j = 0; j < vector.size(); j++) {
				KeyValue entry = (KeyValue)vector.elementAt(j);
				if(service.serviceType.equals(entry.key))
					found = true;
			}
			if(!found)
				vector.addElement(new KeyValue(service.serviceType, service.serviceTypeDisplayName));
		}
		KeyValue entries[] = new KeyValue[vector.size()];
		for(int j = 0; j < entries.length; j++)
			entries[j] = (KeyValue)vector.elementAt(j);
		
		// The service lists and supplier flags are stored before the cancel check, so they are
		// kept even when the task is cancelled.
		sky.ServicesSettings.setServiceLists(entries);
		sky.ServicesSettings.updateSupplierFlags();
		if(cancelled)
			return;
		nextScreen.refresh();
		nextScreen.show();
	}
	
}
