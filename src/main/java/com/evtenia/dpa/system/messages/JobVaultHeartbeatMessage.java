package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used by job vaults to send heartbeats during job vault execution on a gateway
	when the vault is executing within an Group.
 */
public class JobVaultHeartbeatMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Sent repeatedly while the vault runs, so it carries only the job and whether it belongs to a
	 * group.
	 */
	private static final long serialVersionUID = -2945969105711482842L;
	private long jobNumber = 0;
	/**
	 * Defaults to false, marking the job as not run within a group.
	 */
	private boolean groupJob = false;

	/**
	 * @return the jobNumber
	 */
	public long getJobNumber() {
		return jobNumber;
	}
	/**
	 * @param jobNumber the jobNumber to set
	 */
	public void setJobNumber(long jobNumber) {
		this.jobNumber = jobNumber;
	}
	/**
	 * @return the groupJob
	 */
	public boolean isGroupJob() {
		return groupJob;
	}
	/**
	 * @param groupJob the groupJob to set
	 */
	public void setGroupJob(boolean groupJob) {
		this.groupJob = groupJob;
	}
}
