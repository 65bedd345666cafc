package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A PGP secret key ring holding one key, encoded, and its password.
 */
public class PGPSecretKeyPairReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * The password travels with the secret ring in the same message. Both stay null when the
	 * three-argument constructor is used.
	 */
	private String password;
	private byte[] secretKeyRing;

	public PGPSecretKeyPairReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public PGPSecretKeyPairReply(AbstractRequestMessage request, byte status, String message, String password, byte[] secretKeyRing) {
		super(request, status, message);
		this.password = password;
		this.secretKeyRing = secretKeyRing;
	}

	@Override
	public MessageType getType() {
		return MessageType.PGP_SECRET_KEY_PAIR_REPLY;
	}
}
