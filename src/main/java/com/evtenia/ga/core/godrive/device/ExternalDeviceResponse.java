/*
 * Collects the result of handling a device request: a success flag that starts false, response
 * XML, a user session and a map of session items. The constructor starts the map empty, so
 * addSessionItem can be called at once. The session field is protected, so subclasses in or out of
 * this package may set it without the setter.
 */
package com.evtenia.ga.core.godrive.device;

import com.evtenia.dpa.services.UserSession;

import java.util.HashMap;
import java.util.Map;

public class ExternalDeviceResponse {
	private boolean success = false;

	private Map<String, Object> sessionItems = null;
	protected UserSession userSession = null;

	private String responseXML = null;

	public ExternalDeviceResponse() {
		this.sessionItems = new HashMap<String, Object>(5);
	}

	public String getResponseXML() {
		return this.responseXML;
	}

	public void setResponseXML(String responseXML) {
		this.responseXML = responseXML;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Map<String, Object> getSessionItems() {
		return this.sessionItems;
	}

	public void setSessionItems(Map<String, Object> sessionItems) {
		this.sessionItems = sessionItems;
	}

	public void addSessionItem(String name, Object value) {
		this.sessionItems.put(name, value);
	}

	public UserSession getUserSession() {
		return this.userSession;
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}
}
