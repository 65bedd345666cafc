package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for a PGP secret key; answered by a {@link PGPSecretKeyPairReply}.
 */
public class PGPSecretKeyPairRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String vaultName;
	private String keyName;
	/**
	 * The request carries a password of its own besides the vault and key name. All three fields
	 * default to null.
	 */
	private String password;

	@Override
	public MessageType getType() {
		return MessageType.PGP_SECRET_KEY_PAIR_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}

	public String getKeyName() {
		return keyName;
	}

	public String getPassword() {
		return password;
	}
}
