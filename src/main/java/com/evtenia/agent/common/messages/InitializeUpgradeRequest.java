package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent to start upgrading itself.
 */
public class InitializeUpgradeRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public MessageType getType() {
		return MessageType.INITIALIZE_UPGRADE_REQUEST;
	}
}
