package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A master encryption key and whether it is a custom one.
 */
public class FindMKeyReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	private boolean custom;
	private byte[] keyBytes;

	public FindMKeyReply(AbstractRequestMessage request, byte status, String message, boolean custom, byte[] keyBytes) {
		super(request, status, message);
		this.custom = custom;
		// Keeps the array passed in, not a copy, so later changes to that array reach this reply.
		this.keyBytes = keyBytes;
	}

	@Override
	public MessageType getType() {
		return MessageType.FIND_MKEY_REPLY;
	}
}
