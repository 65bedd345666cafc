/*
 * Holds the identifiers of an AS4 signal message, such as a receipt or error, for audit logging.
 * The exchange pattern is fixed at construction, and the ids and signed flag are filled in
 * afterwards through setters by the creating event.
 */
package com.evtenia.ga.core.auditlog.as4;

import com.evtenia.ga.core.as4.out.AS4UserMessageType;

public class AS4SignalMessageTrigger {

	private String messageId = null;

	private String originalMessageId = null;
	
	/**
	 * Kept as text such as "true" or "false" rather than a boolean; it stays null unless a caller
	 * sets it.
	 */
	private String signed = null;
	
	private AS4UserMessageType messageExchangePattern = null;

	public AS4SignalMessageTrigger(AS4UserMessageType messageExchangePattern) {
		this.messageExchangePattern = messageExchangePattern;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getOriginalMessageId() {
		return originalMessageId;
	}

	public void setOriginalMessageId(String originalMessageId) {
		this.originalMessageId = originalMessageId;
	}

	public String getSigned() {
		return signed;
	}

	public void setSigned(String signed) {
		this.signed = signed;
	}

	/**
	 * Returns null when the pattern is null or neither PUSH nor PULL, so error and warning events
	 * built with a null pattern log no pattern.
	 */
	public String getMessageExchangePattern() {
		if (AS4UserMessageType.PUSH.equals(messageExchangePattern))
			return "Push";
		else if (AS4UserMessageType.PULL.equals(messageExchangePattern))
			return "Pull";
		else
			return null;
	}
}
