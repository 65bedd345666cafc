package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for the trust store of the agent's domain; answered by an {@link SSLDomainTrustStoreReply}.
 */
public class SSLDomainTrustStoreRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * No vault name: the trust store asked for is that of the agent's domain.
	 */
	@Override
	public MessageType getType() {
		return MessageType.SSL_DOMAIN_TRUST_STORE_REQUEST;
	}
}
