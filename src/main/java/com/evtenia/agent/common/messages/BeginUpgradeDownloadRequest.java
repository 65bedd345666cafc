package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks this server to send the agent the latest upgrader.
 */
public class BeginUpgradeDownloadRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no payload; the message type alone tells the receiver what to do.
	 */
	@Override
	public MessageType getType() {
		return MessageType.BEGIN_UPGRADE_DOWNLOAD_REQUEST;
	}
}
