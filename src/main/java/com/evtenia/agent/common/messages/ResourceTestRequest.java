package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent to test a resource; answered by a {@link ResourceTestReply}.
 */
public class ResourceTestRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String resourceType;
	private String resourceXml;
	private String parameters;

	/**
	 * The three fields are set only here and are stored as given, without checks.
	 */
	public ResourceTestRequest(String resourceType, String resourceXml, String parameters) {
		this.resourceType = resourceType;
		this.resourceXml = resourceXml;
		this.parameters = parameters;
	}

	@Override
	public MessageType getType() {
		return MessageType.RESOURCE_TEST_REQUEST;
	}
}
