package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells that the agent's upgrade has started; answered by an {@link UpgradeStartedReply}.
 */
public class UpgradeStartedRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * No constructor sets it; it stays null unless deserialization fills it in.
	 */
	private String upgradeToVersion;

	@Override
	public MessageType getType() {
		return MessageType.UPGRADE_STARTED_REQUEST;
	}

	public String getUpgradeToVersion() {
		return upgradeToVersion;
	}
}
