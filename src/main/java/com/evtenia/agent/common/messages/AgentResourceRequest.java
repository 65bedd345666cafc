package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for a resource of the agent's own.
 */
public class AgentResourceRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets these, so a value only comes with a received message.
	 */
	private String resourceType;
	private String resourceName;

	@Override
	public MessageType getType() {
		return MessageType.AGENT_RESOURCE_REQUEST;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getResourceName() {
		return resourceName;
	}
}
