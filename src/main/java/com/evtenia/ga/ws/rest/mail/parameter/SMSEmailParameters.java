package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * Request body with a comma separated list of e-mail addresses.
 */
public class SMSEmailParameters {

	private String emails = null;

	/**
	 * The class has no setter, so this is null unless something fills the field directly.
	 */
	public String getEmails() {
		return this.emails;
	}
}
