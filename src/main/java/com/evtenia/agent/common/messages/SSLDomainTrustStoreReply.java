package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The trust store of the agent's domain, serialized in the named key store type with the password sent along.
 */
public class SSLDomainTrustStoreReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * keyStoreType and password are both needed to read keyStore. The two constructors set all
	 * three together or none.
	 */
	private String keyStoreType;
	private String password;
	private byte[] keyStore;

	public SSLDomainTrustStoreReply(AbstractRequestMessage request, byte status, String message) {
		super(request, status, message);
	}

	public SSLDomainTrustStoreReply(AbstractRequestMessage request, byte status, String message, String keyStoreType, String password, byte[] keyStore) {
		super(request, status, message);
		this.keyStoreType = keyStoreType;
		this.password = password;
		this.keyStore = keyStore;
	}

	@Override
	public MessageType getType() {
		return MessageType.SSL_DOMAIN_TRUST_STORE_REPLY;
	}
}
