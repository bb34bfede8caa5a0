/*
 * Fetches dynamic product data for the service's supplier and the target category. It builds a
 * ProductInfo from the productNode and opens a FormScreen for it over the current screen.
 */
package unnamed;

public final class ProductLoadTask extends ScreenTask {
	
	private Service service;
	private CategoryNode target;
	
	public ProductLoadTask(Service service, CategoryNode target, ServerSession controller, BaseScreen screen) {
		super(controller, screen, true);
		this.service = service;
		this.target = target;
	}
	
	protected final void showWaitingScreen() {
		display.setMessage(resources.getString("services"), resources.getString("pleaseWait"), true, this);
	}
	
	protected final void execute() throws sky.AppException {
		JsonObject response = controller.getDynamicProductInfo(service.supplierCode, target.categoryName);
		ProductInfo product;
		try {
			product = new ProductInfo(response.getJsonObject("productNode"));
		} catch(JsonException e) {
			throw new sky.AppException("errorUnexpected", e, getScreen(), true, "GDPT:1");
		}
		if(cancelled)
			return;
		new FormScreen(product, getScreen()).show();
	}
}
