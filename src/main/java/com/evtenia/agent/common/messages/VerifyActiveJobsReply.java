package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * The ids, among those sent, of the jobs that the agent does not know.
 */
public class VerifyActiveJobsReply extends AbstractReplyMessage {

	private static final long serialVersionUID = 1L;

	private long[] unknownJobIds;

	@Override
	public MessageType getType() {
		return MessageType.VERIFY_ACTIVE_JOBS_REPLY;
	}

	/**
	 * Returns the array itself, not a copy; it is null if the sender left it unset.
	 */
	public long[] getUnknownJobIds() {
		return unknownJobIds;
	}
}
