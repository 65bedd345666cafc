package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Offers the upgrade pipeline versions the agent's upgrader speaks; answered by an {@link UpgradePipelineNegotiationReply}.
 */
public class UpgradePipelineNegotiationRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private byte[] supportedPipelineVersions;

	@Override
	public MessageType getType() {
		return MessageType.UPGRADE_PIPELINE_NEGOTIATION_REQUEST;
	}

	/**
	 * Returns the array itself, not a copy; it is null if the sender left it unset.
	 */
	public byte[] getSupportedPipelineVersions() {
		return supportedPipelineVersions;
	}
}
