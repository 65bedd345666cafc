package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Reports a job vault status change; status is free text, not an enum.
 */
public class JobVaultStatusChangedMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 7135783783682897371L;
	private long jobNumber = 0;
	/**
	 * Stays null until set; no status values are checked here.
	 */
	private String status = null; 
	private boolean groupJob = false;
	/**
	 * Filled only when a failure is reported; otherwise stays null.
	 */
	private String exceptionMessage = null;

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
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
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
	/**
	 * @return the exceptionMessage
	 */
	public String getExceptionMessage() {
		return exceptionMessage;
	}
	/**
	 * @param exceptionMessage the exceptionMessage to set
	 */
	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}
}
