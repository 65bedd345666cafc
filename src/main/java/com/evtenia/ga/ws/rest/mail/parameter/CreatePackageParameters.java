package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * Options for a new or changed package; every value is text as sent and checked by the handler.
 */
public class CreatePackageParameters {

	private String subject = null;
	private String protectionLevel = null;
	private String packageType = null;
	private String expiresAfter = null;
	private String passwordGeneration = null;
	private String passwordNotification = null;
	private String replyAllowed = null;
	private String readReceipt = null;
	/**
	 * Text as sent. Parsing it, and rejecting a non-number, is up to the handler.
	 */
	private String maxDownloads = null;
	/**
	 * Held as plain text.
	 */
	private String password = null;
	private String message = null;
	/**
	 * Each address field is a single string, not a list.
	 */
	private String toAddress = null;
	private String ccAddress = null;
	private String bccAddress = null;

	public String getSubject() {
		return this.subject;
	}

	public String getProtectionLevel() {
		return this.protectionLevel;
	}

	public String getPackageType() {
		return this.packageType;
	}

	public String getExpiresAfter() {
		return this.expiresAfter;
	}

	public String getPasswordGeneration() {
		return this.passwordGeneration;
	}

	public String getPasswordNotification() {
		return this.passwordNotification;
	}

	public String getReplyAllowed() {
		return this.replyAllowed;
	}

	public String getReadReceipt() {
		return this.readReceipt;
	}

	public String getMaxDownloads() {
		return this.maxDownloads;
	}

	public String getPassword() {
		return this.password;
	}

	public String getMessage() {
		return this.message;
	}

	public String getToAddress() {
		return this.toAddress;
	}

	public String getCcAddress() {
		return this.ccAddress;
	}

	public String getBccAddress() {
		return this.bccAddress;
	}
}
