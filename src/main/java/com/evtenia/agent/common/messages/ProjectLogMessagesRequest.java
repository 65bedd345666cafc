package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

import java.util.List;

/**
 * Several messages for the log of a job that runs on the agent.
 */
public class ProjectLogMessagesRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Given once for the whole list, unlike ProjectLogMessageRequest, which carries a job number
	 * with each message.
	 */
	private long jobNumber;
	/**
	 * Null when unset.
	 */
	private List<LogProperties> logPropertiesList;

	@Override
	public MessageType getType() {
		return MessageType.PROJECT_LOG_MESSAGES;
	}

	public long getJobNumber() {
		return jobNumber;
	}

	public List<LogProperties> getLogPropertiesList() {
		return logPropertiesList;
	}
}
