package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells that the agent's upgrader is ready to perform the upgrade.
 */
public class UpgraderReadyRequest extends AbstractRequestMessage {

	/**
	 * Both peers must hold the same value, or deserialization of this message fails.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public MessageType getType() {
		return MessageType.UPGRADER_READY_REQUEST;
	}
}
