package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * One package in a sent items listing.
 */
public class SentItemsParameters {

	/**
	 * Like OutboxParameters, but with sent and expiry dates in place of the send status and
	 * modification date. Every field stays null until set.
	 */
	private String subject = null;
	private String toAddress = null;
	private String ccAddress = null;
	private String bccAddress = null;
	private String sentOn = null;
	private String expiresOn = null;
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

	public void setSentOn(String sentOn) {
		this.sentOn = sentOn;
	}

	public void setExpiresOn(String expiresOn) {
		this.expiresOn = expiresOn;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
}
