package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for the trust store of a key vault; answered by an {@link SSLKeyVaultTrustStoreReply}.
 */
public class SSLKeyVaultTrustStoreRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Names the vault whose trust store is wanted, not its key store. It is null by default.
	 */
	private String vaultName;

	@Override
	public MessageType getType() {
		return MessageType.SSL_KEY_VAULT_TRUST_STORE_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}
}
