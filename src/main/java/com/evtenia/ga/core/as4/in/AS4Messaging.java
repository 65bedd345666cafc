package com.evtenia.ga.core.as4.in;

import com.evtenia.ga.core.as4.ErrorMessage;
import com.evtenia.ga.core.as4.PullMessage;
import com.evtenia.ga.core.as4.ReceiptMessage;
import com.evtenia.ga.core.as4.UserMessage;

/**
 * The content of a received eb:Messaging header: at most one user message and the signals
 * (pull request, receipt, error), and whether the message was signed or encrypted.
 */
public class AS4Messaging {

	/**
	 * The parser sets each field per SignalMessage, so several signals of one kind leave only the
	 * last one here.
	 */
	private UserMessage userMessage = null;
	private PullMessage pullRequest = null;
	private ReceiptMessage receipt = null;
	private ErrorMessage error = null;
	private boolean signed = false;
	private boolean encrypted = false;
	/**
	 * Null until parsed; an empty string when the header could not be turned into text.
	 */
	private String rawMessagingXml = null;

	public UserMessage getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(UserMessage userMessage) {
		this.userMessage = userMessage;
	}

	public PullMessage getPullRequest() {
		return pullRequest;
	}

	public void setPullRequest(PullMessage pullRequest) {
		this.pullRequest = pullRequest;
	}

	public ReceiptMessage getReceipt() {
		return receipt;
	}

	public void setReceipt(ReceiptMessage receipt) {
		this.receipt = receipt;
	}

	public ErrorMessage getError() {
		return error;
	}

	public void setError(ErrorMessage error) {
		this.error = error;
	}

	/**
	 * Whether a WS-Security header holds an XML signature.
	 */
	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/**
	 * Whether the message holds encrypted data or an encrypted key.
	 */
	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * The eb:Messaging header as received, as XML text (kept in the audit log).
	 */
	public String getRawMessagingXml() {
		return rawMessagingXml;
	}

	public void setRawMessagingXml(String rawMessagingXml) {
		this.rawMessagingXml = rawMessagingXml;
	}
}
