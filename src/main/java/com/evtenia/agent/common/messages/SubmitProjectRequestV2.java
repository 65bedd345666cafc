package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * A {@link SubmitProjectRequest} for agents of control pipeline version 3 and later.
 */
public class SubmitProjectRequestV2 extends SubmitProjectRequest {

	private static final long serialVersionUID = 1L;

	public SubmitProjectRequestV2(int version, long jobNumber, int queuePriority, int runPriority, String projectBundle, long submitTime, String agentName, boolean interactive, int projectId) {
		super(version, jobNumber, queuePriority, runPriority, projectBundle, submitTime, agentName, interactive, projectId);
	}

	/**
	 * The fields are the same as in the base request; only this type differs, and it marks the
	 * form for control pipeline version 3 and later.
	 */
	@Override
	public MessageType getType() {
		return MessageType.SUBMIT_PROJECT_REQUEST_V2;
	}
}
