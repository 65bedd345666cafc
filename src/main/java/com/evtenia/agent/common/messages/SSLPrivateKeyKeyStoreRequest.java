package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for a key store holding one private key of a key vault; answered by an {@link SSLPrivateKeyKeyStoreReply}.
 */
public class SSLPrivateKeyKeyStoreRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String vaultName;
	private String keyName;
	/**
	 * Has no storePassword, unlike SSLPrivateKeyRequest, because the store's password comes back
	 * in the reply instead.
	 */
	private String password;

	@Override
	public MessageType getType() {
		return MessageType.SSL_PRIVATE_KEY_KEY_STORE_REQUEST;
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
