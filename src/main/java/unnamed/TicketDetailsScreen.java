/*
 * Payment confirmation screen that is built in two passes over the same form. Pass 1 shows an
 * optional PIN field, then custom info or ticket details, with Confirm and Back. Confirm checks
 * the PIN and starts a PaymentTask. After markConfirmed, the next show() with an existing form
 * calls updateContent, which rebuilds as pass 2. Pass 2 shows the result with OK and starts a
 * RequestTask. OK then opens the transaction history or the service list, depending on whether a
 * title was given.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import sky.AppConstants;
import sky.AppException;
import sky.AppMain;
import sky.ServicesSettings;

public final class TicketDetailsScreen extends BaseScreen {
	// Variables
	private PaymentRequest ticket;
	private ProductInfo ticketInfo;
	private BaseScreen parentScreen;
	private ServerSession session;
	private boolean requirePin;

	/**
	 * Set only by markConfirmed; until then updateContent leaves pass 1 in place.
	 */
	private boolean confirmed = false;

	// Commands
	private Command confirmCommand;
	private Command okCommand;
	private Command backCommand;

	private TextInputField pinField;
	private String title;
	private String paymentType;
	private String displayType;

	public TicketDetailsScreen(PaymentRequest ticket, ProductInfo info,
			BaseScreen parent, BaseScreen fallbackParent, String title, ServerSession session, boolean popup,
			boolean requirePin) {
		this.ticket = ticket;
		this.session = session;
		this.requirePin = requirePin;
		this.ticketInfo = info;
		this.parentScreen = parent;
		this.confirmed = false;
		this.title = title;
	}

	public final void build() {
		buildContent(1);
	}

	private void buildContent(int pass) {
		// Without a title the current settings title is used and a settings-name banner is set as
		// the focus item.
		if (title == null) {
			setTitle(ServicesSettings.getCurrentTitle(), false);
			setFocusItemAndSync(new Banner(form, 2, ServicesSettings
					.getCurrentSettingsName(), FormStyles.boldFont), false);
		} else {
			setTitle(title, false);
		}

		// New command objects each pass; the old ones were cleared by clearAll before pass 2.
		confirmCommand = new Command(strings.getString("confirm"), Command.ITEM, 1);
		okCommand = new Command(strings.getString("ok"), Command.ITEM, 2);
		backCommand = new Command(strings.getString("back"), Command.BACK, 3);

		addSpacer();
		// Both types are read on every pass; displayType stays null without raw data, so pass 2
		// then shows the normal details.
		paymentType = ticket.getRecipient().getDisplayType();
		if (ticket.getRawData() != null) {
			displayType = ticket.getRawData().optString("displayType");
		}
		if (pass == 1) {
			if (requirePin) {
				pinField = new TextInputField(form, strings
						.getString("enterPin"), "",
						4, 6, FormStyles.normalFont, AppConstants.ITEM_TEXT_WIDTH, -1, true, false, 0,
						4, AppConstants.INDENT, 0, true, false, Graphics.TOP | Graphics.LEFT, 0);
				// Added to the focus list too so it can be focused and edited.
				addToBoth(pinField, true);
				addSpacer();
			}
			
			// custom details
			if ("CUSTOM".equals(paymentType)) {
				DisplayItem[] items = ticket.getRecipient().getServicesCustomInfo();
				if (items != null) {
					// For CUSTOM payments the recipient's custom items replace the detail block
					// below.
					FormHelper.addItems(this, form, items);
				}
			}
			
			addCommand(confirmCommand);
			addCommand(backCommand);
		} else if (pass == 2) {
			if ("CUSTOM".equals(displayType)) {
				// A parse error in the custom info is logged and progress is stopped; the OK
				// command is still added.
				try {
					JsonArray jl;
					jl = ticket.getRawData().getJsonArray("servicesCustomInfo");
					if (jl != null) {
						DisplayItem[] items = DisplayItem.parseList(jl);
						FormHelper.addItems(this, form, items);
					}
				} catch (Throwable t) {
					String s = "Additional message error. " + t.toString();
					sky.Logger.getInstance().log(s);
					Progress.stop();
				}
			} else {
				setFocusItemAndSync(new Banner(form, 1, strings
						.getString("ticketOkMessage"), FormStyles.normalFont), true);
				addSpacer();
			}
			// OK is added on both branches, and a RequestTask is started each time pass 2 is
			// built.
			addCommand(okCommand);
			(new RequestTask(ticket, session, this)).startWorkers();
		}

		// Details are shown in pass 1 unless paymentType is CUSTOM, and in pass 2 unless
		// displayType is CUSTOM.
		if (pass == 1 && !"CUSTOM".equals(paymentType) || 
				pass == 2 && !"CUSTOM".equals(displayType)) {
			new TextLabel(form, strings.getString("details"), true);
			new TextLabel(form, ticketInfo.description, FormStyles.normalFont, true);
			addSpacer();

			// The validity period appears only after confirmation and only when a start time is
			// set.
			if (pass == 2 && ticket.getStartTime() > 0) {
				// show both dates
				new TextLabel(form, strings.getString("validTo"), true);
				new TextLabel(form, TextUtil.formatDateTime(ticket
						.getStartTime(), ticket.getEndTime(), true), FormStyles.normalFont, true);

				addSpacer();
			}

			// params
			for (int i = 0; i < ticketInfo.parameters.length; i++) {
				String p = ticketInfo.parameters[i].currentValue;
				if (ticketInfo.parameters[i].displayName == null) {
					continue;
				} else if (!ticketInfo.parameters[i].optional
						&& ticketInfo.parameters[i].currentValue.length() == 0) {
					continue;
				} else if (ticketInfo.parameters[i].type.equals("amountInTicks")) {
					p = TextUtil.formatAmount(Integer
							.parseInt(p), false);
				} else if (ticketInfo.parameters[i].type.equals("list")) {
					p = (ticketInfo.parameters[i].listValues[ticketInfo.parameters[i].selectedIndex]).label;
				} else if (ticketInfo.parameters[i].type.equals("cardNumber")
						&& pass == 2) {
					p = TextUtil.maskCardNumber(p);
				} else if (ticketInfo.parameters[i].type.equals("timeHh24mm")
						|| ticketInfo.parameters[i].type.equals("time_hh24_mm")) {
					try {
						p = TextUtil.formatTime(p);
					} catch (AppException e) {
						// An unparsable time shows "----" and the error is reported; the rest of
						// the screen is still built.
						p = "----";
						errorHandler.report(e);
					}
				} else if (ticketInfo.parameters[i].type.equals("password")) {
					p = "";
					for (int j = 0; j < ticketInfo.parameters[i].currentValue.length(); j++) {
						p += "*";
					}
				} 

				// deviceId parameters are never displayed, but their value is still formatted
				// above.
				if (!ticketInfo.parameters[i].type.equals("deviceId")) {
					if (ticketInfo.parameters[i].displayName != null) {
						new TextLabel(form, ticketInfo.parameters[i].displayName, FormStyles.boldFont,
						true);
					}
					new TextLabel(form, p, FormStyles.normalFont, true);
					addSpacer();
				}
			}

			// finish
			if (ticket.getRecipient().getAmountInNativeCurrencyTicks() != null) {
				String k = TextUtil.formatAmount(ticket.getRecipient().getAmountInNativeCurrencyTicks().longValue(), false);
				new TextLabel(form, strings.getString("cost"), true);
				new TextLabel(form, k, FormStyles.normalFont, true);
				addSpacer();
			}
			// The payment reference exists only after payment, so it is shown in pass 2 only.
			if (pass == 2) {
				new TextLabel(form, strings.getString("payRef"), true);
				new TextLabel(form, ticket.getRecipient().getPayReference(), FormStyles.normalFont, true);
				addSpacer();
			}
		}
		// Selects the first focusable item, which is the PIN field when one is shown.
		selectIndex(0);
	}

	public final void updateContent() {
		// Before confirmation the pass 1 content kept by show() is left unchanged.
		if (confirmed) {
			clearAll();
			buildContent(2);
			form.rebuild();
		}
	}

	public final void handleCommand(Command c) {
		if (c == confirmCommand) {
			if (requirePin) {
				// The PIN must be exactly four digits; otherwise an error is reported and no
				// payment starts.
				if (!TextUtil.isFourDigits(pinField.getText())) {
					errorHandler.report(new AppException(
							"errorInvalidPIN", "", this, false, this
									.getClass().toString()));
					return;
				}

				// The entered PIN travels with the ticket as its token.
				ticket.setToken(pinField.getText());
			}
			(new PaymentTask(ticket, ticketInfo, this.title,
					session, this, new ServiceListScreen(AppMain
							.getUiManager())))
					.startWorkers();
		} else if (c == backCommand) {
			parentScreen.show();
		} else if (c == okCommand) {
			// With a title given, OK goes to the transaction history; otherwise it goes to
			// the service list.
			if (title != null) {
				(new TransactionHistoryScreen(session, null)).show();
			} else {
				(new ServiceListScreen(AppMain.getUiManager(), true))
						.show();
			}
		}
	}
	
	/**
	 * Only sets the flag; the rebuild happens on the next updateContent.
	 */
	public final void markConfirmed(boolean mode) {
		confirmed = true;
	}
	
	public final BaseScreen getParent() {
		return parentScreen;
	}
}
