package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Reports the outcome of the agent's upgrade.
 */
public class UpgradeFinishedRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * No constructor sets it; it stays false unless deserialization fills it in.
	 */
	private boolean upgradeSuccessful;

	@Override
	public MessageType getType() {
		return MessageType.UPGRADE_FINISHED_REQUEST;
	}

	public boolean isUpgradeSuccessful() {
		return upgradeSuccessful;
	}
}
