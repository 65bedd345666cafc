package com.evtenia.ga.ws.rest.mail.parameter;

import java.util.List;

/**
 * Request body of a send: the SMS phone numbers of the recipients.
 */
public class SendPackageParameters {

	private List<SMSRecipientParameters> recipients = null;

	/**
	 * The class has no setter, so this is null unless something fills the field directly.
	 */
	public List<SMSRecipientParameters> getRecipients() {
		return this.recipients;
	}
}
