package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The key store of a key vault, serialized in the named key store type with the password sent along.
 */
public class SSLKeyVaultKeyStoreReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Type, password and bytes belong together for reading the store. Set all three or none, as
	 * the constructors do.
	 */
	private String keyStoreType;
	private String password;
	private byte[] keyStore;

	public SSLKeyVaultKeyStoreReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public SSLKeyVaultKeyStoreReply(AbstractRequestMessage request, byte status, String message, String keyStoreType, String password, byte[] keyStore) {
		super(request, status, message);
		this.keyStoreType = keyStoreType;
		this.password = password;
		this.keyStore = keyStore;
	}

	@Override
	public MessageType getType() {
		return MessageType.SSL_KEY_VAULT_KEY_STORE_REPLY;
	}
}
