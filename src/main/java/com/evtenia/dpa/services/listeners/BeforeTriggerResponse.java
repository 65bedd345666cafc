/*
 * Read-only result carrying whether an action was denied, why, and the job and trigger ids; the
 * no-argument constructor gives not denied, a null reason and zero ids.
 */
package com.evtenia.dpa.services.listeners;

public class BeforeTriggerResponse {

	private boolean denied = false;
	private String reason = null;
	private long jobId = 0;
	private int triggerId = 0;

	public BeforeTriggerResponse() {
		super();
	}

	public BeforeTriggerResponse(boolean denied, String reason, long jobId, int triggerId) {
		super();
		this.denied = denied;
		this.reason = reason;
		this.jobId = jobId;
		this.triggerId = triggerId;
	}

	public boolean isDenied() {
		return denied;
	}

	public String getReason() {
		return reason;
	}

	public long getJobId() {
		return jobId;
	}

	public int getTriggerId() {
		return triggerId;
	}

}
