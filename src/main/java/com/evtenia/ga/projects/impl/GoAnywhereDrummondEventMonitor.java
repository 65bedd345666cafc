/*
 * Exposes the DrummondEventMonitor singleton to project tasks through the
 * ProjectAPIDrummondMonitor interface, covering AS message sending, receiving and MDN handling.
 * Every method fetches the singleton again and forwards its arguments unchanged. This class keeps
 * no state of its own, so any state or call order among the setters, the path getters and the
 * report calls is held by DrummondEventMonitor.
 */
package com.evtenia.ga.projects.impl;

import com.evtenia.ga.drummond.DrummondEventMonitor;
import com.evtenia.ga.projects.tasks.as.ASMessage;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;
import com.evtenia.projects.context.ProjectAPIDrummondMonitor;

class GoAnywhereDrummondEventMonitor implements ProjectAPIDrummondMonitor {

	/**
	 * The singleton is looked up on each call, so a change in the monitor's test-case state is
	 * seen at once.
	 */
	@Override
	public boolean isTestCase() {
		return DrummondEventMonitor.getInstance().isTestCase();
	}

	@Override
	public String getSendMessagePayloadFilePath(String name) {
		return DrummondEventMonitor.getInstance().getSendMessagePayloadFilePath(name);
	}

	@Override
	public String getFileContentType(String name) {
		return DrummondEventMonitor.getInstance().getFileContentType(name);
	}

	/**
	 * The recipient and originator MIC setters take the same arguments but call separate monitor
	 * methods; swapping them would record the value against the wrong side.
	 */
	@Override
	public void setMicFromRecipient(String name, SignatureAlgorithm signatureAlgorithm) {
		DrummondEventMonitor.getInstance().setMicFromRecipient(name, signatureAlgorithm);
	}

	@Override
	public void setMicFromOriginator(String name, SignatureAlgorithm signatureAlgorithm) {
		DrummondEventMonitor.getInstance().setMicFromOriginator(name, signatureAlgorithm);
	}

	@Override
	public void setMDNReceiveSigned(boolean type) {
		DrummondEventMonitor.getInstance().setMDNReceiveSigned(type);
	}

	@Override
	public void setMDNReceiveSignatureVerificationError(String syserr) {
		DrummondEventMonitor.getInstance().setMDNReceiveSignatureVerificationError(syserr);
	}

	/**
	 * The ASMessage is handed over by reference, and this class does not read or change it.
	 */
	@Override
	public void sendingMessage(ASMessage asm) {
		DrummondEventMonitor.getInstance().sendingMessage(asm);
	}

	@Override
	public String getReceiveMDNTransportFilePath() {
		return DrummondEventMonitor.getInstance().getReceiveMDNTransportFilePath();
	}

	@Override
	public void setMDNReceivedError(String syserr) {
		DrummondEventMonitor.getInstance().setMDNReceivedError(syserr);
	}

	/**
	 * The report methods take no arguments, so whatever they report comes from state the monitor
	 * singleton already holds.
	 */
	@Override
	public void reportMDNReceiveStatus() {
		DrummondEventMonitor.getInstance().reportMDNReceiveStatus();
	}

	@Override
	public void reportSendStatus() {
		DrummondEventMonitor.getInstance().reportSendStatus();
	}

	@Override
	public void setMessageSentError(String syserr) {
		DrummondEventMonitor.getInstance().setMessageSentError(syserr);
	}

	@Override
	public void setPayloadSent() {
		DrummondEventMonitor.getInstance().setPayloadSent();
	}

	/**
	 * Send and receive paths are read from separate monitor getters, so this one and
	 * getReceiveMDNTransportFilePath are not interchangeable.
	 */
	@Override
	public String getSendMessageTransportFilePath() {
		return DrummondEventMonitor.getInstance().getSendMessageTransportFilePath();
	}

	@Override
	public void setMdnRequested(boolean type) {
		DrummondEventMonitor.getInstance().setMdnRequested(type);
	}

	@Override
	public void reportReceivedStatus() {
		DrummondEventMonitor.getInstance().reportReceivedStatus();
	}

	@Override
	public void setMessageReceivedError(String syserr) {
		DrummondEventMonitor.getInstance().setMessageReceivedError(syserr);
	}

	@Override
	public void setMessageEncrypted(boolean type) {
		DrummondEventMonitor.getInstance().setMessageEncrypted(type);
	}

	@Override
	public void setMessageDecrypted(boolean type) {
		DrummondEventMonitor.getInstance().setMessageDecrypted(type);
	}

	@Override
	public void setMessageDecryptionError(String syserr) {
		DrummondEventMonitor.getInstance().setMessageDecryptionError(syserr);
	}

	@Override
	public void setMessageSigned(boolean type) {
		DrummondEventMonitor.getInstance().setMessageSigned(type);
	}

	/**
	 * Unlike the other boolean setters, this one passes a name along with the flag.
	 */
	@Override
	public void setMessageSignatureVerified(boolean type, String name) {
		DrummondEventMonitor.getInstance().setMessageSignatureVerified(type, name);
	}

	@Override
	public void setMessageSignatureVerificationError(String syserr) {
		DrummondEventMonitor.getInstance().setMessageSignatureVerificationError(syserr);
	}

	@Override
	public void setMessageCompressed(boolean type) {
		DrummondEventMonitor.getInstance().setMessageCompressed(type);
	}

	@Override
	public void setMessageDecompressed(boolean type) {
		DrummondEventMonitor.getInstance().setMessageDecompressed(type);
	}

	/**
	 * Error setters pass the syserr text through untouched, with no check for null or empty.
	 */
	@Override
	public void setMessageDecompressedError(String syserr) {
		DrummondEventMonitor.getInstance().setMessageDecompressedError(syserr);
	}

}
