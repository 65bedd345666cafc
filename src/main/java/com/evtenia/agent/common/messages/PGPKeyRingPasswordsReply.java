package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The passwords of the PGP keys of a key vault, as a serialized map.
 */
public class PGPKeyRingPasswordsReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Serialized map of passwords, kept as bytes. It stays null when the three-argument
	 * constructor is used.
	 */
	private byte[] passwords;

	/**
	 * Reply without passwords, which leaves the payload null.
	 */
	public PGPKeyRingPasswordsReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public PGPKeyRingPasswordsReply(AbstractRequestMessage request, byte status, String message, byte[] passwords) {
		super(request, status, message);
		this.passwords = passwords;
	}

	@Override
	public MessageType getType() {
		return MessageType.PGP_KEY_RING_PASSWORDS_REPLY;
	}
}
