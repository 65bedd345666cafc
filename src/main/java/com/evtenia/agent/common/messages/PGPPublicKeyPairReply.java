package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A PGP public key ring holding one key, encoded.
 */
public class PGPPublicKeyPairReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Encoded ring holding one public key, or null when the three-argument constructor is used.
	 */
	private byte[] publicKeyRing;

	public PGPPublicKeyPairReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public PGPPublicKeyPairReply(AbstractRequestMessage request, byte status, String message, byte[] publicKeyRing) {
		super(request, status, message);
		// Stored without copying, so later changes to the caller's array show in this message.
		this.publicKeyRing = publicKeyRing;
	}

	@Override
	public MessageType getType() {
		return MessageType.PGP_PUBLIC_KEY_PAIR_REPLY;
	}
}
