package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for the key store of a key vault; answered by an {@link SSLKeyVaultKeyStoreReply}.
 */
public class SSLKeyVaultKeyStoreRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Names the vault whose key store is wanted. It is null by default.
	 */
	private String vaultName;

	@Override
	public MessageType getType() {
		return MessageType.SSL_KEY_VAULT_KEY_STORE_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}
}
