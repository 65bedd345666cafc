package com.evtenia.agent.common.messages;

import java.io.Serializable;

/**
 * One message for the log of a job (see {@link ProjectLogMessagesRequest}).
 */
public class LogProperties implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets these fields, so they only have values in a received message.
	 */
	private String logType;
	private String message;
	private long eventTime;
	private String stackTrace;

	public String getLogType() {
		return logType;
	}

	public String getMessage() {
		return message;
	}

	public long getEventTime() {
		return eventTime;
	}

	public String getStackTrace() {
		return stackTrace;
	}
}
