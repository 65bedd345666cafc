package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells the agent whether the monitor scheduler is enabled.
 */
public class MonitorSchedulerStatusRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private boolean enabled;

	/**
	 * True when the scheduler is enabled; the value is sent as given.
	 */
	public MonitorSchedulerStatusRequest(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public MessageType getType() {
		return MessageType.MONITOR_SCHEDULER_STATUS_REQUEST;
	}
}
