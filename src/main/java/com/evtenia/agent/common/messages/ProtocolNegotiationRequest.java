package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Offers the protocol versions the agent speaks; answered by a {@link ProtocolNegotiationReply}.
 */
public class ProtocolNegotiationRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned without copying, so changes the caller makes to the array later show in
	 * this message.
	 */
	private byte[] supportedProtocolVersions;

	public ProtocolNegotiationRequest(byte[] supportedProtocolVersions) {
		this.supportedProtocolVersions = supportedProtocolVersions;
	}

	@Override
	public MessageType getType() {
		return MessageType.PROTOCOL_NEGOTIATION_REQUEST;
	}

	public byte[] getSupportedProtocolVersions() {
		return supportedProtocolVersions;
	}
}
