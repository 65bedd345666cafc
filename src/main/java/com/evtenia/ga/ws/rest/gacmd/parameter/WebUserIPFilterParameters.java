package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Adds or removes one address of a web user's IP filter.
 */
public class WebUserIPFilterParameters {

	/**
	 * Both stay null when not sent.
	 */
	private String action = null;
	private String ipAddress = null;

	public String getAction() {
		return this.action;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}
}
