package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for the PGP public key ring of a key vault; answered by a {@link PGPPublicKeyRingReply}.
 */
public class PGPPublicKeyRingRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Names the vault whose whole public ring is wanted. It is null by default.
	 */
	private String vaultName;

	@Override
	public MessageType getType() {
		return MessageType.PGP_PUBLIC_KEY_RING_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}
}
