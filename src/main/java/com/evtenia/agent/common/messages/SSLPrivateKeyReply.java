package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A key store holding one private key, serialized in the named key store type with the store password of the request.
 */
public class SSLPrivateKeyReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * No password field: the store is read with the storePassword of the SSLPrivateKeyRequest
	 * being answered. Both fields are null with the three-argument constructor.
	 */
	private String keyStoreType;
	private byte[] keyStore;

	public SSLPrivateKeyReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public SSLPrivateKeyReply(AbstractRequestMessage request, byte status, String message, String keyStoreType, byte[] keyStore) {
		super(request, status, message);
		this.keyStoreType = keyStoreType;
		this.keyStore = keyStore;
	}

	@Override
	public MessageType getType() {
		return MessageType.SSL_PRIVATE_KEY_REPLY;
	}
}
