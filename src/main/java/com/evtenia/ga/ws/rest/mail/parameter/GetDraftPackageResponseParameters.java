package com.evtenia.ga.ws.rest.mail.parameter;

import java.util.List;

/**
 * Details of one draft package.
 */
public class GetDraftPackageResponseParameters {

	private String packageId = null;
	private String toAddress = null;
	private String ccAddress = null;
	private String bccAddress = null;
	private String subject = null;
	private String message = null;
	private String protectionLevel = null;
	private String expiresAfter = null;
	private String packageType = null;
	private String passwordGeneration = null;
	private String passwordNotification = null;
	private String password = null;
	/**
	 * 0 when never set.
	 */
	private int maxDownloads = 0;
	/**
	 * A boolean here, although CreatePackageParameters takes replyAllowed as text.
	 */
	private boolean replyAllowed = false;
	private String readReceipt = null;
	/**
	 * Null until set, which differs from an empty list.
	 */
	private List<GetLocalFileResponseParameters> attachments = null;

	public void setPackageId(String packageId) {
		this.packageId = packageId;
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

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setProtectionLevel(String protectionLevel) {
		this.protectionLevel = protectionLevel;
	}

	public void setExpiresAfter(String expiresAfter) {
		this.expiresAfter = expiresAfter;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public void setPasswordGeneration(String passwordGeneration) {
		this.passwordGeneration = passwordGeneration;
	}

	public void setPasswordNotification(String passwordNotification) {
		this.passwordNotification = passwordNotification;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMaxDownloads(int maxDownloads) {
		this.maxDownloads = maxDownloads;
	}

	public void setReplyAllowed(boolean replyAllowed) {
		this.replyAllowed = replyAllowed;
	}

	public void setReadReceipt(String readReceipt) {
		this.readReceipt = readReceipt;
	}

	public void setAttachments(List<GetLocalFileResponseParameters> attachments) {
		this.attachments = attachments;
	}
}
