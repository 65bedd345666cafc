/*
 * Adds the secure-form promotion flags to PromoteParameters, matching the import variant field for
 * field.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class PromoteSecureFormParameters extends PromoteParameters {

	/**
	 * All three start false, not null, so an untouched instance means no replacement and no
	 * skipping of web users or groups.
	 */
	private Boolean replaceSecureForm = false;
	private Boolean ignoreWebUsers = false;
	private Boolean ignoreWebGroups = false;
	
	public PromoteSecureFormParameters() {
		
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
