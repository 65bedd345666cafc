package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A key store holding one certificate, serialized in the named key store type with the store password of the request.
 */
public class SSLPublicKeyReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	private String keyStoreType;
	private byte[] keyStore;

	/**
	 * Leaves keyStoreType and keyStore null, so a reply built this way carries no key store at
	 * all.
	 */
	public SSLPublicKeyReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public SSLPublicKeyReply(AbstractRequestMessage request, byte status, String message, String keyStoreType, byte[] keyStore) {
		super(request, status, message);
		this.keyStoreType = keyStoreType;
		// Keeps the caller's array itself, not a copy; changing it before serialization changes
		// what is sent.
		this.keyStore = keyStore;
	}

	@Override
	public MessageType getType() {
		return MessageType.SSL_PUBLIC_KEY_REPLY;
	}
}
