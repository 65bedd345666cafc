package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * One line for the log file of the agent's upgrade.
 */
public class UpgradeMessageRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * The log file named in the UpgradeStartedReply for this upgrade.
	 */
	private String logFile;
	private String message;

	@Override
	public MessageType getType() {
		return MessageType.UPGRADE_MESSAGE_REQUEST;
	}

	public String getLogFile() {
		return logFile;
	}

	public String getMessage() {
		return message;
	}
}
