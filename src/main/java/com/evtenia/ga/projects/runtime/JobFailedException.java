/*
 * Checked exception for a failed job that carries the job number along with the message and an
 * optional cause.
 */
package com.evtenia.ga.projects.runtime;

public class JobFailedException extends Exception {
	private static final long serialVersionUID = 8291843435445104092L;
	private long jobNumber=0;
	
	public JobFailedException(long jobNumber, String message) {
		super(message);
		this.jobNumber=jobNumber;
	}
	public JobFailedException(long jobNumber, Throwable cause) {
		// The cause's message becomes this exception's message, so the cause must not be null.
		super(cause.getMessage(),cause);
		this.jobNumber=jobNumber;
	}
	public JobFailedException(long jobNumber, String message, Throwable cause) {
		super(message,cause);
		this.jobNumber=jobNumber;
	}
	public long getJobNumber() {
		return jobNumber;
	}
}
