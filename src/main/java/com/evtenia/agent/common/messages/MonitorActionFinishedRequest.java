package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent that a monitor's action has finished running.
 */
public class MonitorActionFinishedRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private int actionId;

	/**
	 * This is the id of an action, not of a monitor or of a message.
	 */
	public MonitorActionFinishedRequest(int actionId) {
		this.actionId = actionId;
	}

	@Override
	public MessageType getType() {
		return MessageType.MONITOR_ACTION_FINISHED_REQUEST;
	}
}
