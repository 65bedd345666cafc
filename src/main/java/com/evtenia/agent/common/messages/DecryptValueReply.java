package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The decrypted value.
 */
public class DecryptValueReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	private String value;

	public DecryptValueReply(AbstractRequestMessage request, byte status, String message, String value) {
		super(request, status, message);
		// Stored whatever the status is, so check isSuccessful before using the value.
		this.value = value;
	}

	@Override
	public MessageType getType() {
		return MessageType.DECRYPT_VALUE_REPLY;
	}
}
