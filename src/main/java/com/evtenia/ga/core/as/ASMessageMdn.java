package com.evtenia.ga.core.as;

import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;

import javax.mail.internet.MimeMessage;

/**
 * An MDN to send back for a received AS message: what it reports (status, notes, MIC of the
 * original message), where it goes (AS2 ids, asynchronous URL) and, once built, the MIME message
 * itself.
 */
public class ASMessageMdn {

	/**
	 * Every field but logSeverity starts null or false; only what is set before the MDN is built
	 * is reported.
	 */
	private String subject = null;
	private String mdnNotes = null;
	private String status = null;
	private String actionMode = null;
	private String asyncMdnUrl = null;
	private String fromId = null;
	private String toId = null;
	/**
	 * messageId is this MDN's own id, while origMessageId is the id of the received message being
	 * acknowledged.
	 */
	private String messageId = null;
	private String origMessageId = null;
	/**
	 * The MIC and its algorithm describe the original message together, so set both.
	 */
	private String mic = null;
	private String micAlgorithm = null;
	/**
	 * False by default, meaning the MDN is unsigned until a signature is requested.
	 * signatureAlgorithmFormat then stays null.
	 */
	private boolean signatureRequested = false;
	private SignatureAlgorithmFormat signatureAlgorithmFormat = null;
	/**
	 * Starts at INFO and stays there unless something sets it.
	 */
	private Message.Severity logSeverity = Message.Severity.INFO;
	/**
	 * Null until the MIME message of the MDN has been built from the fields above.
	 */
	private MimeMessage data = null;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMdnNotes() {
		return mdnNotes;
	}

	public void setMdnNotes(String mdnNotes) {
		this.mdnNotes = mdnNotes;
	}

	/**
	 * @return the disposition, such as "processed" or "processed/error: decryption-failed"
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getActionMode() {
		return actionMode;
	}

	public void setActionMode(String actionMode) {
		this.actionMode = actionMode;
	}

	public String getAsyncMdnUrl() {
		return asyncMdnUrl;
	}

	public void setAsyncMdnUrl(String asyncMdnUrl) {
		this.asyncMdnUrl = asyncMdnUrl;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getOrigMessageId() {
		return origMessageId;
	}

	public void setOrigMessageId(String origMessageId) {
		this.origMessageId = origMessageId;
	}

	public String getMic() {
		return mic;
	}

	public void setMic(String mic) {
		this.mic = mic;
	}

	public String getMicAlgorithm() {
		return micAlgorithm;
	}

	public void setMicAlgorithm(String micAlgorithm) {
		this.micAlgorithm = micAlgorithm;
	}

	public boolean isSignatureRequested() {
		return signatureRequested;
	}

	public void setSignatureRequested(boolean signatureRequested) {
		this.signatureRequested = signatureRequested;
	}

	public SignatureAlgorithmFormat getSignatureAlgorithmFormat() {
		return signatureAlgorithmFormat;
	}

	public void setSignatureAlgorithmFormat(SignatureAlgorithmFormat signatureAlgorithmFormat) {
		this.signatureAlgorithmFormat = signatureAlgorithmFormat;
	}

	public Message.Severity getLogSeverity() {
		return logSeverity;
	}

	public void setLogSeverity(Message.Severity logSeverity) {
		this.logSeverity = logSeverity;
	}

	public MimeMessage getData() {
		return data;
	}

	public void setData(MimeMessage data) {
		this.data = data;
	}
}
