package com.evtenia.commons.packages;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * A client's request to create a package, with its options as text; options left out keep
 * their defaults.
 */
public class CreatePackageXML extends AbstractXMLBean {

	/**
	 * Every option is kept as the raw text of its element, and is null when left out. No value is
	 * parsed or checked here, so a non-numeric maxDownloads or expiresAfter only fails where it is
	 * parsed.
	 */
	private String packageType = null;
	private String subject = null;
	private String message = null;
	private String toAddress = null;
	private String protectionLevel = null;
	private String passwordGeneration = null;
	private String password = null;
	private String includePassword = null;
	private String expiresAfter = null;
	private String maxDownloads = null;
	private String sendCopy = null;
	private String readReceipt = null;
	private String replyAllowed = null;

	@Override
	public String getTagName() {
		// The root element name of the request.
		return "createPackage";
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageTypeElement(String packageType) {
		this.packageType = packageType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubjectElement(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessageElement(String message) {
		this.message = message;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddressElement(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getProtectionLevel() {
		return protectionLevel;
	}

	public void setProtectionLevelElement(String protectionLevel) {
		this.protectionLevel = protectionLevel;
	}

	public String getPasswordGeneration() {
		return passwordGeneration;
	}

	public void setPasswordGenerationElement(String passwordGeneration) {
		this.passwordGeneration = passwordGeneration;
	}

	public String getPassword() {
		return password;
	}

	public void setPasswordElement(String password) {
		this.password = password;
	}

	public String getIncludePassword() {
		return includePassword;
	}

	public void setIncludePasswordElement(String includePassword) {
		this.includePassword = includePassword;
	}

	public String getExpiresAfter() {
		return expiresAfter;
	}

	public void setExpiresAfterElement(String expiresAfter) {
		this.expiresAfter = expiresAfter;
	}

	public String getMaxDownloads() {
		return maxDownloads;
	}

	public void setMaxDownloadsElement(String maxDownloads) {
		this.maxDownloads = maxDownloads;
	}

	public String getSendCopy() {
		return sendCopy;
	}

	public void setSendCopyElement(String sendCopy) {
		this.sendCopy = sendCopy;
	}

	public String getReadReceipt() {
		return readReceipt;
	}

	public void setReadReceiptElement(String readReceipt) {
		this.readReceipt = readReceipt;
	}

	public String getReplyAllowed() {
		return replyAllowed;
	}

	public void setReplyAllowedElement(String replyAllowed) {
		this.replyAllowed = replyAllowed;
	}
}
