package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for the passwords of the PGP keys of a key vault; answered by a {@link PGPKeyRingPasswordsReply}.
 */
public class PGPKeyRingPasswordsRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class assigns it, so a default-built request returns null from getVaultName.
	 */
	private String vaultName;

	@Override
	public MessageType getType() {
		return MessageType.PGP_KEY_RING_PASSWORDS_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}
}
