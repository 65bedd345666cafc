package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * One package in an inbox listing.
 */
public class InboxParameters {

	/**
	 * Every field stays null until its setter is called. Dates and the size are held as text, not
	 * as numbers or dates.
	 */
	private String subject = null;
	private String fromAddress = null;
	private String expiresOn = null;
	private String sentOn = null;
	private String packageSize = null;
	private String packageId = null;

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setExpiresOn(String expiresOn) {
		this.expiresOn = expiresOn;
	}

	public void setSentOn(String sentOn) {
		this.sentOn = sentOn;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
}
