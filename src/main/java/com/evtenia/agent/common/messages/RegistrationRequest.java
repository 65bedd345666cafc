package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Registers a new agent by its registration code; answered by a {@link RegistrationReply}.
 */
public class RegistrationRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String registrationCode;
	private String agentName;

	/**
	 * Stores both values as given, with no check for null or empty strings.
	 */
	public RegistrationRequest(String registrationCode, String agentName) {
		this.registrationCode = registrationCode;
		this.agentName = agentName;
	}

	@Override
	public MessageType getType() {
		return MessageType.REGISTRATION_REQUEST;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public String getAgentName() {
		return agentName;
	}
}
