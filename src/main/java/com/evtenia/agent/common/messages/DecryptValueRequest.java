package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks this server to decrypt a value; answered by a {@link DecryptValueReply}.
 */
public class DecryptValueRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets this, so it only has a value in a received message.
	 */
	private String encryptedValue;

	@Override
	public MessageType getType() {
		return MessageType.DECRYPT_VALUE_REQUEST;
	}

	public String getEncryptedValue() {
		return encryptedValue;
	}
}
