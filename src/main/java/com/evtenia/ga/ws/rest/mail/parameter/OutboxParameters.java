package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * One package in an outbox listing.
 */
public class OutboxParameters {

	/**
	 * All fields stay null until set. To, Cc and Bcc are three separate strings, not one combined
	 * list, and the send status is plain text.
	 */
	private String subject = null;
	private String toAddress = null;
	private String ccAddress = null;
	private String bccAddress = null;
	private String sendStatus = null;
	private String modifiedOn = null;
	private String packageSize = null;
	private String packageId = null;

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
}
