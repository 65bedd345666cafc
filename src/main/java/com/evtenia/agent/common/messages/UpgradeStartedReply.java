package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Whether the agent's upgrade is logged on this server, and the log file to name in each {@link UpgradeMessageRequest}.
 */
public class UpgradeStartedReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	private boolean serverLog;
	private String logFile;

	/**
	 * logFile is the name each later UpgradeMessageRequest has to carry.
	 */
	public UpgradeStartedReply(AbstractRequestMessage request, byte status, String message, boolean serverLog, String logFile) {
		super(request, status, message);
		this.serverLog = serverLog;
		this.logFile = logFile;
	}

	@Override
	public MessageType getType() {
		return MessageType.UPGRADE_STARTED_REPLY;
	}
}
