package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A key store holding one private key, serialized in the named key store type with the password sent along.
 */
public class SSLPrivateKeyKeyStoreReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	private String keyStoreType;
	/**
	 * The store password is sent in this reply, unlike SSLPrivateKeyReply, which relies on the
	 * storePassword of its request. It is null with the three-argument constructor.
	 */
	private String password;
	private byte[] keyStore;

	public SSLPrivateKeyKeyStoreReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public SSLPrivateKeyKeyStoreReply(AbstractRequestMessage request, byte status, String message, String keyStoreType, String password, byte[] keyStore) {
		super(request, status, message);
		this.keyStoreType = keyStoreType;
		this.password = password;
		this.keyStore = keyStore;
	}

	@Override
	public MessageType getType() {
		return MessageType.SSL_PRIVATE_KEY_KEY_STORE_REPLY;
	}
}
