package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Sends the agent the ids of the jobs this server holds active for it; answered by a {@link VerifyActiveJobsReply}.
 */
public class VerifyActiveJobsRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private long[] activeJobIds;

	/**
	 * Keeps the caller's array, not a copy; changing it before the message is serialized changes
	 * what is sent.
	 */
	public VerifyActiveJobsRequest(long[] activeJobIds) {
		this.activeJobIds = activeJobIds;
	}

	@Override
	public MessageType getType() {
		return MessageType.VERIFY_ACTIVE_JOBS_REQUEST;
	}
}
