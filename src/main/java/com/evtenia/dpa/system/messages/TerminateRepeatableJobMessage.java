package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to terminate instances of execution repeat jobs on another gateway.
 */
public class TerminateRepeatableJobMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 6475931768100053650L;
	/**
	 * Names the job whose repeat instances are stopped; defaults to 0 when unset.
	 */
	private long jobNumber = 0;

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
}
