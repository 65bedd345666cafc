package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A reply with only a status and a message.
 */
public class BasicReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	public BasicReply(AbstractRequestMessage request, byte status, String message) {
		// Always a single, final reply; its id and synchronous flag come from the request.
		super(request, status, message);
	}

	@Override
	public MessageType getType() {
		return MessageType.BASIC_REPLY;
	}
}
