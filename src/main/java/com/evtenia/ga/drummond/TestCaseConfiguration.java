/*
 * Mutable holder for a test case's transport settings, which TestCase obtains from
 * DrummondXMLHelper.getTestCaseConfiguration and keeps for later reads. Every string field starts
 * null and every boolean starts false, so an option that is never set reads as absent or disabled.
 * The setters validate nothing and accept any value, including null. Related settings, such as a
 * flag and its algorithm or certificate path, are stored independently and are never checked
 * against each other.
 */
package com.evtenia.ga.drummond;

import java.util.List;

public class TestCaseConfiguration {
	/**
	 * Stored separately from fromID and toID; nothing in this class links the two pairs.
	 */
	private String originatorID = null;
	
	private String recipientID = null;
	
	private String url = null;
	
	/**
	 * Off unless set explicitly.
	 */
	private boolean chunkedEncoding = false;
	
	private String fromID = null;
	
	private String toID = null;
	
	/**
	 * Turning this flag on does not require an algorithm or certificate path; those stay null
	 * until set on their own.
	 */
	private boolean messageEncrypted = false;
	
	private String messageEncryptionAlgorithm = null;
	
	private String messageEncryptionCertificatePath = null;
	
	private boolean messageCompressed = false;
	
	/**
	 * The signing flag and its algorithm and certificate path are independent, in the same way as
	 * the encryption settings.
	 */
	private boolean messageSigned = false;
	
	private String messageSignatureAlgorithm = null;
	
	private String messasgeSignatureCertificatePath = null;
	
	/**
	 * The MDN flags, the response URL and the MDN signing settings each default independently:
	 * false or null.
	 */
	private boolean mdnRequested = false;
	
	private boolean mdnSync = false;
	
	private String mdnResponseUrl = null;
	
	private boolean mdnSigned = false;
	
	private String mdnSignatureCertificatePath = null;
	
	/**
	 * Null until set. TestCase calls size() on this list to choose between indexed payload
	 * response IDs (more than one entry) and the plain lookup, so it must be set, even if empty,
	 * before those getters run.
	 */
	private List<PayloadConfiguration> messagePayloads = null;

	public String getOriginatorID() {
		return originatorID;
	}

	public void setOriginatorID(String originatorID) {
		this.originatorID = originatorID;
	}

	public String getRecipientID() {
		return recipientID;
	}

	public void setRecipientID(String recipientID) {
		this.recipientID = recipientID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFromID() {
		return fromID;
	}

	public void setFromID(String fromID) {
		this.fromID = fromID;
	}

	public String getToID() {
		return toID;
	}

	public void setToID(String toID) {
		this.toID = toID;
	}

	public boolean isMessageEncrypted() {
		return messageEncrypted;
	}

	public void setMessageEncrypted(boolean messageEncrypted) {
		this.messageEncrypted = messageEncrypted;
	}

	public String getMessageEncryptionAlgorithm() {
		return messageEncryptionAlgorithm;
	}

	public void setMessageEncryptionAlgorithm(String messageEncryptionAlgorithm) {
		this.messageEncryptionAlgorithm = messageEncryptionAlgorithm;
	}

	public String getMessageEncryptionCertificatePath() {
		return messageEncryptionCertificatePath;
	}

	public void setMessageEncryptionCertificatePath(
			String messageEncryptionCertificatePath) {
		this.messageEncryptionCertificatePath = messageEncryptionCertificatePath;
	}

	public boolean isMessageCompressed() {
		return messageCompressed;
	}

	public void setMessageCompressed(boolean messageCompressed) {
		this.messageCompressed = messageCompressed;
	}

	public boolean isMessageSigned() {
		return messageSigned;
	}

	public void setMessageSigned(boolean messageSigned) {
		this.messageSigned = messageSigned;
	}

	public String getMessageSignatureAlgorithm() {
		return messageSignatureAlgorithm;
	}

	public void setMessageSignatureAlgorithm(String messageSignatureAlgorithm) {
		this.messageSignatureAlgorithm = messageSignatureAlgorithm;
	}

	public String getMessasgeSignatureCertificatePath() {
		return messasgeSignatureCertificatePath;
	}

	public void setMessasgeSignatureCertificatePath(
			String messasgeSignatureCertificatePath) {
		this.messasgeSignatureCertificatePath = messasgeSignatureCertificatePath;
	}

	public boolean isMdnRequested() {
		return mdnRequested;
	}

	public void setMdnRequested(boolean mdnRequested) {
		this.mdnRequested = mdnRequested;
	}

	public boolean isMdnSync() {
		return mdnSync;
	}

	public void setMdnSync(boolean mdnSync) {
		this.mdnSync = mdnSync;
	}

	public String getMdnResponseUrl() {
		return mdnResponseUrl;
	}

	public void setMdnResponseUrl(String mdnResponseUrl) {
		this.mdnResponseUrl = mdnResponseUrl;
	}

	public boolean isMdnSigned() {
		return mdnSigned;
	}

	public void setMdnSigned(boolean mdnSigned) {
		this.mdnSigned = mdnSigned;
	}

	public String getMdnSignatureCertificatePath() {
		return mdnSignatureCertificatePath;
	}

	public void setMdnSignatureCertificatePath(String mdnSignatureCertificatePath) {
		this.mdnSignatureCertificatePath = mdnSignatureCertificatePath;
	}

	public List<PayloadConfiguration> getMessagePayloads() {
		return messagePayloads;
	}

	/**
	 * Keeps the caller's list reference as given, so later changes to that list show through
	 * getMessagePayloads.
	 */
	public void setMessagePayloads(List<PayloadConfiguration> messagePayloads) {
		this.messagePayloads = messagePayloads;
	}

	public boolean isChunkedEncoding() {
		return chunkedEncoding;
	}

	public void setChunkedEncoding(boolean chunkedEncoding) {
		this.chunkedEncoding = chunkedEncoding;
	}
}
