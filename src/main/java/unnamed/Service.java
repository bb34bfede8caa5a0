/*
 * Builds Service records from a services-list JSON object. parseServices walks the services array
 * and constructs one Service per entry, and each entry must supply six string fields and may carry
 * a remember flag and a supplier logo. A JsonException becomes an AppException keyed
 * errorBadlyFormatted, with separate tags for entry and list failures. getServicesListVersion
 * returns the list version, or an empty string when it is missing.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import sky.AppException;

public final class Service {
	public String supplierCode;
	public String supplierDisplayName;
	public String supplierSkyCashId;
	public String servicesDataVersion;
	public String serviceType;
	public String serviceTypeDisplayName;
	public boolean rememberSupplierForServiceType;
	public String[] logo;
	public Image logoImage = null;

	public Service(JsonObject serviceJson) throws AppException {
		try {
			supplierCode = serviceJson.getString("supplierCode");
			supplierDisplayName = serviceJson.getString("supplierDisplayName");
			supplierSkyCashId = serviceJson.getString("supplierSkyCashId");
			servicesDataVersion = serviceJson.getString("servicesDataVersion");
			serviceType = serviceJson.getString("serviceType");
			serviceTypeDisplayName = serviceJson.getString("serviceTypeDisplayName");
			// A missing or non-boolean value gives true; the strings "true" and "false" are
			// accepted in any letter case.
			rememberSupplierForServiceType = serviceJson.optBoolean("rememberSupplierForServiceType", true);

			if(serviceJson.has("supplierLogo")) {
				JsonArray logoArray = serviceJson.getJsonArray("supplierLogo");
				logo = new String[logoArray.length()];
				for(int i = 0; i < logoArray.length(); i++)
					logo[i] = logoArray.getString(i);

				// The logo must be a two-entry array of base64 data followed by a MIME type; only
				// PNG is decoded, and otherwise logoImage stays null while logo keeps the raw
				// strings.
				if(logo.length == 2 && "image/png".equals(logo[1]))
					logoImage = TextUtil.decodeBase64Image(logo[0]);
			}
		} catch (JsonException e) {
			throw new AppException("errorBadlyFormatted", e, true, getClass().getName() + ":2");
		}
	}

	public static Service[] parseServices(JsonObject servicesList) throws AppException {
		if(servicesList.has("services")) {
			try {
				JsonArray servicesArray = servicesList.getJsonArray("services");
				Service[] services = new Service[servicesArray.length()];
				for(int i = 0; i < servicesArray.length(); i++)
					services[i] = new Service(servicesArray.getJsonObject(i));
				return services;
			} catch (JsonException e) {
				throw new AppException("errorBadlyFormatted", e, true, "CSI:2");
			}
		}
		// Returns null rather than an empty array when the key is absent, so callers must check.
		return null;
	}

	public static String getServicesListVersion(JsonObject servicesList) {
		try {
			return servicesList.getString("servicesListVersion");
		} catch (JsonException e) {
			return "";
		}
	}
}
