package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A resource, as XML.
 */
public class ResourceReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Only this constructor sets xml and resource. There is no shorter form that leaves them
	 * unset.
	 */
	private boolean xml;
	private String resource;

	public ResourceReply(AbstractRequestMessage request, byte status, String message, boolean xml, String resource) {
		super(request, status, message);
		this.xml = xml;
		this.resource = resource;
	}

	@Override
	public MessageType getType() {
		return MessageType.RESOURCE_REPLY;
	}
}
