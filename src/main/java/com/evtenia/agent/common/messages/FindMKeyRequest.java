package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks for a master encryption key by alias; answered by a {@link FindMKeyReply}.
 */
public class FindMKeyRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets the alias, so it only has a value in a received request.
	 */
	private String alias;

	@Override
	public MessageType getType() {
		return MessageType.FIND_MKEY_REQUEST;
	}

	public String getAlias() {
		return alias;
	}
}
