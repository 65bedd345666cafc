package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Asks the agent to change the state of a job (for example cancel, pause, resume); the flag tells whether the job is still queued.
 */
public class JobStateRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private long jobId;
	private String state;
	private String userName;
	private boolean queued;

	/**
	 * The state is a plain string; nothing here checks it against a set of known states.
	 */
	public JobStateRequest(long jobId, String state, String userName, boolean queued) {
		this.jobId = jobId;
		this.state = state;
		this.userName = userName;
		this.queued = queued;
	}

	@Override
	public MessageType getType() {
		return MessageType.JOB_STATE_REQUEST;
	}
}
