package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for one certificate of a key vault, in a key store protected by the given store password; answered by an {@link SSLPublicKeyReply}.
 */
public class SSLPublicKeyRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * No constructor or setter here assigns these fields; they get their values when an instance
	 * is deserialized.
	 */
	private String vaultName;
	private String keyName;
	private String storePassword;

	@Override
	public MessageType getType() {
		return MessageType.SSL_PUBLIC_KEY_REQUEST;
	}

	public String getVaultName() {
		return vaultName;
	}

	public String getKeyName() {
		return keyName;
	}

	public String getStorePassword() {
		return storePassword;
	}
}
