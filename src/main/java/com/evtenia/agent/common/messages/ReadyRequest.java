package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells that the agent is connected and ready, with its product version.
 */
public class ReadyRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * The product version string, separate from the protocol version agreed through
	 * ProtocolNegotiationRequest.
	 */
	private String agentProductVersion;

	public ReadyRequest(String agentProductVersion) {
		this.agentProductVersion = agentProductVersion;
	}

	@Override
	public MessageType getType() {
		return MessageType.READY_REQUEST;
	}

	public String getAgentProductVersion() {
		return agentProductVersion;
	}
}
