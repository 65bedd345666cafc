package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Tells that a job is still running on the agent.
 */
public class ProjectHeartbeatRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive, so an unset job number reads as 0, not null.
	 */
	private long jobNumber;

	@Override
	public MessageType getType() {
		return MessageType.PROJECT_HEART_BEAT_REQUEST;
	}

	public long getJobNumber() {
		return jobNumber;
	}
}
