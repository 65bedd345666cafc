package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to instruct another gateway to return the details for one of it's active jobs.
 */
public class GetActiveJobDetailsMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = -1383587121024220688L;
	/**
	 * Identifies the active job on the receiving gateway; defaults to 0 when unset.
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
