package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent to reconnect, so that it can be taken over by another server of the cluster.
 */
public class ReconnectRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * No payload: the type alone asks the agent to reconnect.
	 */
	@Override
	public MessageType getType() {
		return MessageType.RECONNECT_REQUEST;
	}
}
