package com.evtenia.ga.core.as4;

import java.util.Date;

/**
 * What every ebMS message unit carries in its eb:MessageInfo: the message id, the id of the
 * message it answers and when it was created.
 */
public abstract class AS4Message {

	private String messageId = null;
	private String refToMessageId = null;
	/**
	 * Defaults to when this object was created, not when the message unit was, unless set.
	 */
	private Date timestamp = new Date();

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getRefToMessageId() {
		return refToMessageId;
	}

	public void setRefToMessageId(String refToMessageId) {
		this.refToMessageId = refToMessageId;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
