/*
 * Describes a file transfer made by a workflow job, adding protocol, target server, resource name,
 * job id and project location to TransferInfo's file data. The constructors that take a numeric
 * job id look the job up in the runtime singleton to record its project location name. getType
 * marks the transfer as WORKFLOW, and clone rebuilds the object through a private constructor that
 * skips the runtime lookup.
 */
package com.evtenia.ga.core.project;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.projects.runtime.Job;

public class WorkflowTransferInfo extends TransferInfo {
	private static final long serialVersionUID = 596971735621734714L;
	
	private String projectLocation = null;
	private String jobId = null;
	private String protocol = null;
	private String resourceName = null;
	private String targetServer = null;

	public WorkflowTransferInfo(BaseFile locationFile,String protocol,String targetServer,String resourceName) {
		super(locationFile);
		
		this.protocol = protocol;
		this.targetServer = targetServer;
		this.resourceName = resourceName;
	}
	
	public WorkflowTransferInfo(BaseFile locationFile,String protocol,String targetServer,String resourceName,long jobId) {
		this(locationFile,protocol,targetServer,resourceName);
		
		// The constructor relies on the runtime knowing this job id when it runs, because the
		// returned job is used directly to read the project location.
		Job job = com.evtenia.ga.projects.runtime.Runtime.getInstance().getJob(jobId);
		
		// The id is kept as a decimal string, so 42 is stored as "42" and setJobId accepts any
		// string later.
		this.jobId = String.valueOf(jobId);
		this.projectLocation = job.getProjectLocation().getName();
	}
	
	public WorkflowTransferInfo(String fileName,String protocol,String targetServer,String resourceName,long jobId) {
		super(fileName);
		
		this.protocol = protocol;
		this.targetServer = targetServer;
		this.resourceName = resourceName;
		
		Job job = com.evtenia.ga.projects.runtime.Runtime.getInstance().getJob(jobId);
		
		this.jobId = String.valueOf(jobId);
		this.projectLocation = job.getProjectLocation().getName();
	}
	
	/**
	 * Used only by clone; it takes the size and already-resolved job id and project location, so
	 * copying never queries the runtime again.
	 */
	private WorkflowTransferInfo(String fileName,long fileSize,String protocol,String targetServer,String resourceName,String jobId,String projectLocation) {
		super(fileName,fileSize);
		
		this.protocol = protocol;
		this.targetServer = targetServer;
		this.resourceName = resourceName;
		
		this.jobId = jobId;
		this.projectLocation = projectLocation;
		
	}
	
	public String getProjectLocation() {
		return projectLocation;
	}
	
	public void setProjectLocation(String projectLocation) {
		this.projectLocation = projectLocation;
	}
	
	public String getJobId() {
		return jobId;
	}
	
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
	
	public String getProtocol() {
		return protocol;
	}
	
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	
	public String getResourceName() {
		return resourceName;
	}
	
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	
	public String getTargetServer() {
		return targetServer;
	}
	
	public void setTargetServer(String targetServer) {
		this.targetServer = targetServer;
	}
	
	@Override
	public TransferType getType() {
		return TransferType.WORKFLOW;
	}
	
	/**
	 * Formats the size with the locale from the current settings, so the same transfer can display
	 * differently after that setting changes.
	 */
	public String getDisplayFileSize() {
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), getFileSize(), false,true);
	}
	
	@Override
	public TransferInfo clone() {
		TransferInfo clone = new WorkflowTransferInfo(this.getFileName(),getFileSize(),protocol,targetServer,resourceName,jobId,projectLocation);
		
		// The outbound direction is not a constructor argument, so it is copied here; without this
		// line the copy would not carry the original's direction.
		clone.setOutbound(isOutbound());
		
		return clone;
	}
}
