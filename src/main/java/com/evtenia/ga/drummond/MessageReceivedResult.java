/*
 * Collects the outcome of receiving one message: a receive error, the transport path and the
 * payloads taken from the message. For encryption, compression and signing it records both whether
 * the message used that feature and whether this side undid or verified it, along with any error
 * text. A signing algorithm name and whether an MDN was requested complete the record. Flags start
 * false and strings start null, so a step that was never recorded reads as not applied.
 */
package com.evtenia.ga.drummond;

import com.evtenia.commons.StringUtilities;

import java.util.ArrayList;
import java.util.List;

public class MessageReceivedResult extends TestCaseResult {

	private String messageReceivedError = null;
	private String messageTransportPath = null;

	/**
	 * addMessagePayload creates this list on first use; it stays null, not empty, while no payload
	 * has been added.
	 */
	private List<PayloadResult> messagePayloads = null;

	/**
	 * Each feature pairs a flag for what the message carried with a flag and error for the result
	 * of processing it, e.g. encrypted true, decrypted false and a non-empty decryption error.
	 */
	private boolean messageEncrypted = false;
	private boolean messageDecrypted = false;
	private String messageDecryptionError = null;

	private boolean messageCompressed = false;
	private boolean messageDecompressed = false;
	private String messageDecompressedError = null;

	private boolean messageSigned = false;
	private String messageSignedAlgorithm = null;
	/**
	 * Unlike MDNReceivedResult, verification here is a stored flag kept apart from the error text,
	 * so the flag and the error are set independently.
	 */
	private boolean messageSignatureVerified = false;
	private String messageSignatureVerificationError = null;

	private boolean mdnRequested = false;

	public MessageReceivedResult() {
		super();
	}

	/**
	 * Computed from the error text rather than stored, so setting a non-empty error is enough to
	 * mark the receive as failed.
	 */
	public boolean isMessageReceivedError() {
		return !StringUtilities.isEmpty(messageReceivedError);
	}

	public String getMessageReceivedError() {
		return messageReceivedError;
	}

	public void setMessageReceivedError(String messageReceivedError) {
		this.messageReceivedError = messageReceivedError;
	}

	public String getMessageTransportPath() {
		return messageTransportPath;
	}

	public void setMessageTransportPath(String messageTransportPath) {
		this.messageTransportPath = messageTransportPath;
	}

	public boolean isMessageEncrypted() {
		return messageEncrypted;
	}

	public void setMessageEncrypted(boolean messageEncrypted) {
		this.messageEncrypted = messageEncrypted;
	}

	public boolean isMessageDecrypted() {
		return messageDecrypted;
	}

	public void setMessageDecrypted(boolean messageDecrypted) {
		this.messageDecrypted = messageDecrypted;
	}

	public String getMessageDecryptionError() {
		return messageDecryptionError;
	}

	public void setMessageDecryptionError(String messageDecryptionError) {
		this.messageDecryptionError = messageDecryptionError;
	}

	public boolean isMessageCompressed() {
		return messageCompressed;
	}

	public void setMessageCompressed(boolean messageCompressed) {
		this.messageCompressed = messageCompressed;
	}

	public boolean isMessageDecompressed() {
		return messageDecompressed;
	}

	public void setMessageDecompressed(boolean messageDecompressed) {
		this.messageDecompressed = messageDecompressed;
	}

	public String getMessageDecompressedError() {
		return messageDecompressedError;
	}

	public void setMessageDecompressedError(String messageDecompressedError) {
		this.messageDecompressedError = messageDecompressedError;
	}

	public boolean isMessageSigned() {
		return messageSigned;
	}

	public void setMessageSigned(boolean messageSigned) {
		this.messageSigned = messageSigned;
	}
	
	public String getMessageSignedAlgorithm() {
		return this.messageSignedAlgorithm;
	}
	
	public void setMessageSignedAlgorithm(String algorithm) {
	    this.messageSignedAlgorithm = algorithm;
	}

	public boolean isMessageSignatureVerified() {
		return messageSignatureVerified;
	}

	public void setMessageSignatureVerified(boolean messageSignatureVerified) {
		this.messageSignatureVerified = messageSignatureVerified;
	}

	public String getMessageSignatureVerificationError() {
		return messageSignatureVerificationError;
	}

	public void setMessageSignatureVerificationError(String messageSignatureVerificationError) {
		this.messageSignatureVerificationError = messageSignatureVerificationError;
	}

	public boolean isMdnRequested() {
		return mdnRequested;
	}

	public void setMdnRequested(boolean mdnRequested) {
		this.mdnRequested = mdnRequested;
	}

	/**
	 * Appends in call order and keeps duplicates; the first call creates the list.
	 */
	public void addMessagePayload(PayloadResult payloadResult) {
		if (this.messagePayloads == null) {
			this.messagePayloads = new ArrayList<>();
		}

		this.messagePayloads.add(payloadResult);
	}

	/**
	 * Returns the list itself, not a copy, so changes the caller makes show up here; returns null
	 * if no payload was ever added.
	 */
	public List<PayloadResult> getMessagePayloads() {
		return this.messagePayloads;
	}

}
