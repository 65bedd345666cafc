package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The upgrade pipeline version agreed on, or -1 if there is none.
 */
public class UpgradePipelineNegotiationReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * A signed byte, so -1 (no version agreed) fits beside the positive version numbers.
	 */
	private byte pipelineVersion;

	public UpgradePipelineNegotiationReply(AbstractRequestMessage request, byte status, String message, byte pipelineVersion) {
		super(request, status, message);
		this.pipelineVersion = pipelineVersion;
	}

	@Override
	public MessageType getType() {
		return MessageType.UPGRADE_PIPELINE_NEGOTIATION_REPLY;
	}
}
