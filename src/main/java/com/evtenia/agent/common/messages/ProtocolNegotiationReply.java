package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The protocol version agreed on, or -1 if there is none.
 */
public class ProtocolNegotiationReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 is reserved for "no common version", so it cannot also be a real version number.
	 */
	private byte protocolVersion;

	public ProtocolNegotiationReply(AbstractRequestMessage request, byte status, String message, byte protocolVersion) {
		super(request, status, message);
		this.protocolVersion = protocolVersion;
	}

	@Override
	public MessageType getType() {
		return MessageType.PROTOCOL_NEGOTIATION_REPLY;
	}
}
