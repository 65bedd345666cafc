/*
 * Adds the secure-form import flags to ImportParameters.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class ImportSecureFormParameters extends ImportParameters {

	/**
	 * Unlike most import flags, these three start false, so an untouched instance reads as no
	 * replacement and no ignoring of web users or groups; only an explicit setter call with null
	 * makes them null.
	 */
	private Boolean replaceSecureForm = false;
	private Boolean ignoreWebUsers = false;
	private Boolean ignoreWebGroups = false;
	
	public ImportSecureFormParameters() {
		
	}

	public Boolean getReplaceSecureForm() {
		return replaceSecureForm;
	}

	public void setReplaceSecureForm(Boolean replaceSecureForm) {
		this.replaceSecureForm = replaceSecureForm;
	}

	public Boolean getIgnoreWebUsers() {
		return ignoreWebUsers;
	}

	public void setIgnoreWebUsers(Boolean ignoreWebUsers) {
		this.ignoreWebUsers = ignoreWebUsers;
	}

	public Boolean getIgnoreWebGroups() {
		return ignoreWebGroups;
	}

	public void setIgnoreWebGroups(Boolean ignoreWebGroups) {
		this.ignoreWebGroups = ignoreWebGroups;
	}

}
