/*
 * Collects the outcome of sending one message: whether the payload went out, any send error, the
 * transport path and the payloads that were included. It also records which of encryption, signing
 * and compression were applied, whether an MDN and a synchronous MDN were requested, and the MIC
 * value and algorithm calculated for the message. All fields start false or null and are filled
 * through setters.
 */
package com.evtenia.ga.drummond;

import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class MessageSentResult extends TestCaseResult {

	/**
	 * False means the send did not complete; OriginatorTestCase then treats the test case as
	 * finished without waiting for an MDN.
	 */
	private boolean payloadSent = false;
	private String messageSentError = null;
	private String messageTransportPath = null;

	/**
	 * Null until the first addMessagePayload call creates the list.
	 */
	private List<PayloadResult> messagePayloads = null;

	private boolean messageEncrypted = false;
	private boolean messageSigned = false;
	private boolean messageCompressed = false;

	private boolean mdnRequested = false;
	/**
	 * Stored apart from mdnRequested; nothing in this class keeps the two flags consistent with
	 * each other.
	 */
	private boolean syncMdnRequested = false;
	
	/**
	 * Uses the same value and algorithm types as the calculated MIC pair in MDNReceivedResult.
	 */
	private String calculatedMic = null;
	private SignatureAlgorithm calculatedMicAlgorithm = null;

	public MessageSentResult() {
		super();
	}

	public boolean isPayloadSent() {
		return payloadSent;
	}

	public void setPayloadSent(boolean payloadSent) {
		this.payloadSent = payloadSent;
	}

	public String getMessageSentError() {
		return messageSentError;
	}

	public void setMessageSentError(String messageSentError) {
		this.messageSentError = messageSentError;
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

	public boolean isMessageSigned() {
		return messageSigned;
	}

	public void setMessageSigned(boolean messageSigned) {
		this.messageSigned = messageSigned;
	}

	public boolean isMessageCompressed() {
		return messageCompressed;
	}

	public void setMessageCompressed(boolean messageCompressed) {
		this.messageCompressed = messageCompressed;
	}

	public boolean isMdnRequested() {
		return mdnRequested;
	}

	public void setMdnRequested(boolean mdnRequested) {
		this.mdnRequested = mdnRequested;
	}

	public boolean isSyncMdnRequested() {
		return syncMdnRequested;
	}

	public void setSyncMdnRequested(boolean syncMdnRequested) {
		this.syncMdnRequested = syncMdnRequested;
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
	 * Returns the list itself, or null if no payload was ever added.
	 */
	public List<PayloadResult> getMessagePayloads() {
		return this.messagePayloads;
	}

	public String getCalculatedMic() {
		return calculatedMic;
	}

	public void setCalculatedMic(String calculatedMic) {
		this.calculatedMic = calculatedMic;
	}

	public SignatureAlgorithm getCalculatedMicAlgorithm() {
		return calculatedMicAlgorithm;
	}

	public void setCalculatedMicAlgorithm(SignatureAlgorithm calculatedMicAlgorithm) {
		this.calculatedMicAlgorithm = calculatedMicAlgorithm;
	}

	
}
