/*
 * Serializable, sortable record of one job: project name and folder, submit and start times,
 * submitting and running users, priority, held flag, the cluster member it is on, its log location
 * and a stack trace. Instances compare by job number alone, so sorted collections come out in
 * ascending job order.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.dpa.jgroups.ClusterUtil;

import java.io.Serializable;

import org.jgroups.Address;

public class ActiveJobInfo implements Serializable,Comparable<ActiveJobInfo> {
	private static final long serialVersionUID = 2515453461324105478L;
	private long jobNumber=0;
	private String projectName=null;
	private String projectFolder=null;
	private long submitTime=0;
	private long startTime=0;
	private String submitUser=null;
	private String runUser=null;
	private int runPriority=0;
	private boolean held=false;
	private String systemName=null;
	/**
	 * The cluster address is kept as bytes, and the Address accessors convert through ClusterUtil
	 * on every get and set, so the serialized form carries only bytes.
	 */
	private byte[] systemAddress=null;
	private String jobLogLocation=null;
	private StackTraceElement[] stackTrace=null;
	
	public ActiveJobInfo() {
		
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectFolder() {
		return projectFolder;
	}
	public void setProjectFolder(String projectFolder) {
		this.projectFolder=projectFolder;
	}
	public long getJobNumber() {
		return jobNumber;
	}
	public void setJobNumber(long jobNumber) {
		this.jobNumber = jobNumber;
	}
	public long getSubmitTime() {
		return submitTime;
	}
	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public String getSubmitUser() {
		return submitUser;
	}
	public void setSubmitUser(String submitUser) {
		this.submitUser = submitUser;
	}
	public String getRunUser() {
		return runUser;
	}
	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}
	public int getRunPriority() {
		return runPriority;
	}
	public void setRunPriority(int runPriority) {
		this.runPriority = runPriority;
	}
	public boolean isHeld() {
		return held;
	}
	public void setHeld(boolean held) {
		this.held = held;
	}
	public String getSystemName() {
		return systemName;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public Address getSystemAddress() {
		return ClusterUtil.bytesToAddress(this.systemAddress);
	}
	public void setSystemAddress(Address systemAddress) {
		this.systemAddress=ClusterUtil.addressToBytes(systemAddress);
	}
	public String getJobLogLocation() {
		return jobLogLocation;
	}
	public void setJobLogLocation(String jobLogLocation) {
		this.jobLogLocation = jobLogLocation;
	}
	public StackTraceElement[] getStackTrace() {
		return stackTrace;
	}
	public void setStackTrace(StackTraceElement[] stackTrace) {
		this.stackTrace = stackTrace;
	}
	@Override
	public int compareTo(ActiveJobInfo o) {
		// Long.compare avoids the overflow that subtracting two job numbers could cause; 5 against
		// 9 gives a negative result, and equal job numbers give 0 even when other fields differ.
		return Long.compare(this.jobNumber, o.jobNumber);
	}
}
