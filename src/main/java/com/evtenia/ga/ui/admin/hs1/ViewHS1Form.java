/*
 * Backs the HS1 status page: the constructor and refresh pull connection info and settings from
 * HS1API into fields the page reads, while connect and disconnect start and stop the service. The
 * connection status becomes a translated message and a CSS class name, and permission checks
 * decide which actions and prompts render. Caught failures are logged and shown as page messages,
 * not thrown.
 */
package com.evtenia.ga.ui.admin.hs1;

import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.DPAPreferences;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.UnauthorizedActionException;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.service.shared.hs1.client.HS1ConnectionStatus;
import com.evtenia.ga.service.shared.hs1.client.HS1Info;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewHS1Form {
	private static final Logger LOGGER = LoggerFactory.getLogger(ViewHS1Form.class);

	private String appAlias;
	private String hs1Address;
	private String connectionStatusMessage;
	private String connectionStatusStyle;
	private HS1SettingsUI settings;
	
	public ViewHS1Form() {
		refreshStatusInfo();
		refreshSettings();
	}
	
	private void refreshStatusInfo() {
		HS1Info info;
		// On a caught failure the method returns early, so the status fields keep their previous
		// values, or stay null on the first load.
		try {
			info = HS1API.getInfo(AdminClientUIUtilities.getAdminUserSession());
		} catch (UnauthorizedActionException e) {
			handleUnauthorizedAction(e);
			return;
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return;
		}
		
		appAlias = info.getAppAlias();
		hs1Address = info.getHS1CoreUIAddress();
		HS1ConnectionStatus connectionStatus = info.getConnectionStatus();
		// The switch has no default, so a status not listed here leaves the previous message in
		// place.
		switch (connectionStatus) {
			case CONNECTING:
				connectionStatusMessage = HS1AdminUIMessages.getUIString("label.connectionStatus.connecting");
				break;
			case CONNECTED:
				connectionStatusMessage = HS1AdminUIMessages.getUIString("label.connectionStatus.connected");
				break;
			case RECONNECTING:
				connectionStatusMessage = HS1AdminUIMessages.getUIString("label.connectionStatus.reconnecting");
				break;
			case HANDSHAKE_FAILED:
				connectionStatusMessage = HS1AdminUIMessages.getUIString("label.connectionStatus.handshakeFailed");
				break;
			case DISCONNECTED:
				connectionStatusMessage = HS1AdminUIMessages.getUIString("label.connectionStatus.disconnected");
				break;
			case UNKNOWN:
				connectionStatusMessage = HS1AdminUIMessages.getUIString("label.connectionStatus.unknown");
				break;
		}
		// The style depends only on isActive, apart from which message was chosen.
		if (connectionStatus.isActive()) {
			connectionStatusStyle = "service-active";
		} else {
			connectionStatusStyle = "service-inactive";
		}
	}
	
	/**
	 * Only the unauthorized case is caught here, so settings stays null or keeps its old value,
	 * and isRenderingServiceNotEnabledPrompt then shows no prompt while it is null.
	 */
	private void refreshSettings() {
		try {
			settings = new HS1SettingsUI(HS1API.getSettings(AdminClientUIUtilities.getAdminUserSession()));
		} catch (UnauthorizedActionException e) {
			handleUnauthorizedAction(e);
		}
	}

	public HS1SettingsUI getSettings() {
		return settings;
	}

	public String getHS1Address() {
		return hs1Address;
	}
	
	public String getAppAlias() {
		return appAlias;
	}
	
	public String getConnectionStatusMessage() {
		return connectionStatusMessage;
	}
	
	public String getConnectionStatusStyle() {
		return connectionStatusStyle;
	}
	
	/**
	 * Asks the service afresh on every call instead of using the cached status; failures answer
	 * false.
	 */
	public boolean isServiceActive() {
		try {
            return HS1API.getInfo(AdminClientUIUtilities.getAdminUserSession()).getConnectionStatus().isActive();
		} catch (UnauthorizedActionException e) {
			handleUnauthorizedAction(e);
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return false;
	}
	
	/**
	 * Neither connect nor disconnect refreshes the cached status, so the page shows the new state
	 * only after refresh or with a new form.
	 */
	public void connect() {
		try {
            HS1API.startService(AdminClientUIUtilities.getAdminUserSession());
		} catch (UnauthorizedActionException e) {
			handleUnauthorizedAction(e);
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}
	
	public void disconnect() {
		try {
            HS1API.stopService(AdminClientUIUtilities.getAdminUserSession());
		} catch (UnauthorizedActionException e) {
			handleUnauthorizedAction(e);
		} catch (BusinessException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}
	
	public void refresh() {
		refreshStatusInfo();
		refreshSettings();
	}

	/**
	 * Permission checks go to HS1API with the current admin session on every call.
	 */
	public boolean isEditingSettingsAllowed() {
        return HS1API.isEditAllowed(AdminClientUIUtilities.getAdminUserSession());
	}
	
	public boolean isRenderingServiceNotEnabledPrompt() {
		// The prompt appears only when the settings loaded, the service is disabled and the user
		// may edit settings.
		return settings != null && !settings.isEnabled() && isEditingSettingsAllowed();
	}
	
    public boolean isRenderingActions() {
        return HS1API.isStartStopAllowed(AdminClientUIUtilities.getAdminUserSession());
    }
	
	/**
	 * Formats the current time at each call, so it shows when the page was rendered, not when
	 * refresh last ran.
	 */
	public String getLastUpdated() {
		return DPAPreferences.DATE_TIME_FORMAT.format(System.currentTimeMillis());
	}
	
	private void handleUnauthorizedAction(UnauthorizedActionException e) {
		LOGGER.error(e.getMessage(), e);
		UIUtilities.addError(CommonMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
	}
}
