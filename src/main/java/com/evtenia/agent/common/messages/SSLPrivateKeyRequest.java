package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for one private key of a key vault, in a key store protected by the given store password; answered by an {@link SSLPrivateKeyReply}.
 */
public class SSLPrivateKeyRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private String vaultName;
	private String keyName;
	private String password;
	/**
	 * Protects the returned key store and is distinct from password. The reply sends no password
	 * back, so the requester must keep this one.
	 */
	private String storePassword;

	@Override
	public MessageType getType() {
		return MessageType.SSL_PRIVATE_KEY_REQUEST;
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

	public String getStorePassword() {
		return storePassword;
	}
}
