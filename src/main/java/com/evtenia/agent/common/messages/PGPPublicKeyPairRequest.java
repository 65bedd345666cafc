package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for a PGP public key; answered by a {@link PGPPublicKeyPairReply}.
 */
public class PGPPublicKeyPairRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Both names are needed to pick one key. Each defaults to null, since nothing here assigns it.
	 */
	private String vaultName;
	private String keyName;

	@Override
	public MessageType getType() {
		return MessageType.PGP_PUBLIC_KEY_PAIR_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}

	public String getKeyName() {
		return keyName;
	}
}
