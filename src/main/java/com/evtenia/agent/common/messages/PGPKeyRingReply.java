package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A PGP key ring, exported.
 */
public class PGPKeyRingReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Exported key ring bytes, or null when the three-argument constructor is used.
	 */
	private byte[] keyRing;

	public PGPKeyRingReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public PGPKeyRingReply(AbstractRequestMessage request, byte status, String message, byte[] keyRing) {
		super(request, status, message);
		// The array is stored as passed, without copying.
		this.keyRing = keyRing;
	}

	@Override
	public MessageType getType() {
		return MessageType.PGP_KEY_RING_REPLY;
	}
}
