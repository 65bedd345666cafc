package com.evtenia.agent.common.messages;

import com.evtenia.agent.common.messages.util.MessageType;

/**
 * Submits a project to run on the agent as a job.
 */
public class SubmitProjectRequest extends AbstractRequestMessage {

	private static final long serialVersionUID = 1L;

	private int version;
	private long jobNumber;
	private int queuePriority;
	private int runPriority;
	private String projectBundle;
	private long submitTime;
	private String agentName;
	private boolean interactive;
	private int projectId;

	/**
	 * Four int parameters sit side by side and are easy to swap; SubmitProjectRequestV2 passes all
	 * nine on in this order.
	 */
	public SubmitProjectRequest(int version, long jobNumber, int queuePriority, int runPriority, String projectBundle, long submitTime, String agentName, boolean interactive, int projectId) {
		this.version = version;
		this.jobNumber = jobNumber;
		this.queuePriority = queuePriority;
		this.runPriority = runPriority;
		this.projectBundle = projectBundle;
		this.submitTime = submitTime;
		this.agentName = agentName;
		this.interactive = interactive;
		this.projectId = projectId;
	}

	@Override
	public MessageType getType() {
		return MessageType.SUBMIT_PROJECT_REQUEST;
	}
}
