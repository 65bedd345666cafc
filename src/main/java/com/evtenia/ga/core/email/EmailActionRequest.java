/*
 * Carries one email-link call: the web session of the user who followed the link and the query
 * parameters, from which the controller reads "token" and "accept".
 */
package com.evtenia.ga.core.email;

import com.evtenia.dpa.services.WebUserSession;

import java.util.Map;

public class EmailActionRequest {
	
	private WebUserSession webUserSession = null;
	private Map<String, String> parameters = null;
	
	public EmailActionRequest(WebUserSession webUserSession, Map<String, String> parameters) {
		this.webUserSession = webUserSession;
		this.parameters = parameters;
	}
	
	public Map<String, String> getParameters() {
		return parameters;
	}

	public WebUserSession getWebUserSession() {
		return webUserSession;
	}
}
