package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for the id of a PGP public key; answered by a {@link PGPPublicKeyIDReply}.
 */
public class PGPPublicKeyIDRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Vault name and key name together name one key. Neither is assigned here, so both default to
	 * null.
	 */
	private String vaultName;
	private String keyName;

	@Override
	public MessageType getType() {
		return MessageType.PGP_PUBLIC_KEY_ID_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}

	public String getKeyName() {
		return keyName;
	}
}
