package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent's upgrader to perform the upgrade.
 */
public class PerformUpgradeRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * No payload: the message type alone carries the instruction.
	 */
	@Override
	public MessageType getType() {
		return MessageType.PERFORM_UPGRADE_REQUEST;
	}
}
