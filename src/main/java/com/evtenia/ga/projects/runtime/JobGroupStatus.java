/*
 * Counts successes and failures for a group of jobs of known size and keeps the time of its last
 * heartbeat, which starts at construction.
 */
package com.evtenia.ga.projects.runtime;

public class JobGroupStatus{
	private long heartbeatInMillis=0;
	private int totalJobs=0;
	private int successCount=0;
	private int failureCount=0;

	public JobGroupStatus(int totalJobCount) {
		super();
		this.totalJobs=totalJobCount;
		this.heartbeatInMillis=System.currentTimeMillis();
	}

	public boolean isJobsDone() {
		// Uses equality, not at-least: the group is done only when the sum equals totalJobs
		// exactly, for example 2 successes plus 1 failure out of 3.
		if((successCount+failureCount)==totalJobs) {
			return true;
		}
		return false;
	}
	
	public boolean isTimedOut(long timeoutInMills) {
		// Strictly greater than: with a heartbeat at 1000 ms and a timeout of 5000, the group
		// counts as timed out from 6001 ms on.
		if(System.currentTimeMillis() - heartbeatInMillis>(timeoutInMills)) {
			return true;
		}
		return false;
	}

	public int getTotalJobs() {
		return totalJobs;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getFailureCount() {
		return failureCount;
	}

	public void jobCompleted(String status) {
		switch (status) {
		// Only status "S" counts as a success and any other value counts as a failure; a null
		// status throws NullPointerException from the string switch.
		case "S":
			this.successCount++;
			break;
		default:
			this.failureCount++;
			break;
		}
	}
	
	public void addFailure() {
		this.failureCount++;
	}
	
	public void heartbeatReceived() {
		this.heartbeatInMillis=System.currentTimeMillis();
	}
}
