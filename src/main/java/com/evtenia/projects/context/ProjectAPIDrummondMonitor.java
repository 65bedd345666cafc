package com.evtenia.projects.context;

import com.evtenia.ga.projects.tasks.as.ASMessage;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithm;

/**
 * Receives the AS2 message events of interoperability test cases.
 */
public interface ProjectAPIDrummondMonitor {

	boolean isTestCase();

	String getSendMessagePayloadFilePath(String name);

	String getFileContentType(String name);

	/**
	 * The MIC is recorded separately for recipient and originator, each with its signature
	 * algorithm.
	 */
	void setMicFromRecipient(String name, SignatureAlgorithm signatureAlgorithm);

	void setMicFromOriginator(String name, SignatureAlgorithm signatureAlgorithm);

	/**
	 * The boolean setters take a flag named type, and the error setters take the error text as
	 * syserr.
	 */
	void setMDNReceiveSigned(boolean type);

	void setMDNReceiveSignatureVerificationError(String syserr);

	/**
	 * The only call that takes the whole AS2 message object.
	 */
	void sendingMessage(ASMessage asm);

	String getReceiveMDNTransportFilePath();

	void setMDNReceivedError(String syserr);

	void reportMDNReceiveStatus();

	void reportSendStatus();

	void setMessageSentError(String syserr);

	void setPayloadSent();

	String getSendMessageTransportFilePath();

	void setMdnRequested(boolean type);

	void reportReceivedStatus();

	void setMessageReceivedError(String syserr);

	void setMessageEncrypted(boolean type);

	void setMessageDecrypted(boolean type);

	void setMessageDecryptionError(String syserr);

	void setMessageSigned(boolean type);

	void setMessageSignatureVerified(boolean type, String name);

	void setMessageSignatureVerificationError(String syserr);

	void setMessageCompressed(boolean type);

	void setMessageDecompressed(boolean type);

	void setMessageDecompressedError(String syserr);
}
