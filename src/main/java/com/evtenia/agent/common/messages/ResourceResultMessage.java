package com.evtenia.agent.common.messages;

import java.io.Serializable;

/**
 * One message that a resource test logged (see {@link ResourceTestReply}).
 */
public class ResourceResultMessage implements Serializable {

	/**
	 * Not a message itself, so it must be Serializable to travel in the list inside
	 * ResourceTestReply.
	 */
	private static final long serialVersionUID = 1L;

	private String messageType;
	private String message;
	/**
	 * A primitive, so an unset timestamp reads 0.
	 */
	private long timestamp;
	private String stacktrace;

	public String getMessageType() {
		return messageType;
	}

	public String getMessage() {
		return message;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getStacktrace() {
		return stacktrace;
	}
}
