package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for the PGP key ring of a key vault; answered by a {@link PGPKeyRingReply}.
 */
public class PGPKeyRingRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Never assigned in this class, so a default-built request has a null vault name.
	 */
	private String vaultName;

	@Override
	public MessageType getType() {
		return MessageType.PGP_KEY_RING_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}
}
