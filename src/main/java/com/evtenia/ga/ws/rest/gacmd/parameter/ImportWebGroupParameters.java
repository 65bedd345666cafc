/*
 * Adds web-group import flags to ImportParameters: whether to ignore web users and whether to
 * ignore secure forms. Both start null, unlike the false defaults in the secure-form import class.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportWebGroupParameters extends ImportParameters {
	
	private Boolean ignoreWebUsers = null;
	private Boolean ignoreSecureForms = null;
	
	public ImportWebGroupParameters() {
		
	}

	public Boolean getIgnoreWebUsers() {
		return ignoreWebUsers;
	}

	public void setIgnoreWebUsers(Boolean ignoreWebUsers) {
		this.ignoreWebUsers = ignoreWebUsers;
	}

	public Boolean getIgnoreSecureForms() {
		return ignoreSecureForms;
	}

	public void setIgnoreSecureForms(Boolean ignoreSecureForms) {
		this.ignoreSecureForms = ignoreSecureForms;
	}

}
