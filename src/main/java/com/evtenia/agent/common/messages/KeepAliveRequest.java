package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Keeps an idle connection open; answered by a {@link BasicReply}.
 */
public class KeepAliveRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no payload; the request exists only to send traffic over an idle connection.
	 */
	@Override
	public MessageType getType() {
		return MessageType.KEEP_ALIVE_REQUEST;
	}
}
