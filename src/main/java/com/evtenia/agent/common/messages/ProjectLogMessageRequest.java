package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * One message for the log of a job that runs on the agent.
 */
public class ProjectLogMessageRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * The String fields may be null. jobNumber and eventTime are primitives and read 0 when unset.
	 */
	private long jobNumber;
	private String logType;
	private String message;
	private long eventTime;
	private String stackTrace;

	@Override
	public MessageType getType() {
		return MessageType.PROJECT_LOG_MESSAGE;
	}

	public long getJobNumber() {
		return jobNumber;
	}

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
