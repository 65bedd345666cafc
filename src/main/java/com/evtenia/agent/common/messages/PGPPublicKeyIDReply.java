package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The id of a PGP public key.
 */
public class PGPPublicKeyIDReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * A boxed Long, so a reply without an id carries null rather than 0. A PGP key id is 64 bits,
	 * which fits a long.
	 */
	private Long keyID;

	public PGPPublicKeyIDReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public PGPPublicKeyIDReply(AbstractRequestMessage request, byte status, String message, Long keyID) {
		super(request, status, message);
		this.keyID = keyID;
	}

	@Override
	public MessageType getType() {
		return MessageType.PGP_PUBLIC_KEY_ID_REPLY;
	}
}
