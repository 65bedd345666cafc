/*
 * Shows details of one running job. refresh asks the system worker dispatcher for fresh details by
 * job number and system name, and replaces the held job when a valid result comes back. showJobLog
 * hands the job's log over to a new JobLogForm on the request and sets that form to return to this
 * view.
 */
package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.projects.runtime.ActiveJobInfo;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;

public class JobStackTraceForm implements Serializable {

	private static final long serialVersionUID = -1954975227502547228L;

	private Formatter timestampFormater = new Formatter();
	private ActiveJobInfo job = null;

	/**
	 * Creates a new instance of JobStackTraceForm
	 */
	public JobStackTraceForm() {}

	public ActiveJobInfo getJob() {
		return job;
	}

	public void setJob(ActiveJobInfo job) {
		this.job = job;
	}	

	/**
	 * Only an existing, readable regular file counts as found; job must already be set.
	 */
	public boolean isJobLogFound() {
		File logFile = new File(job.getJobLogLocation());
		
		if (logFile.exists() && logFile.isFile() && logFile.canRead())
			return true;
		else
			return false;
	}
	
	public String getStartedOn() {
		String timestamp = null;
		
		// The start time is passed to Timestamp as epoch milliseconds before it is formatted.
		Timestamp startTimestamp = new Timestamp(job.getStartTime());
		timestamp = timestampFormater.formatTimestamp(startTimestamp);
		
		return timestamp;
	}
	
	public String refresh() {
		this.loadJob();
		return "jobStackTrace";
	}
	
	/**
	 * On ERROR the message is shown if present, otherwise the exception text. On success any
	 * message is shown, and job is replaced only when the value is an ActiveJobInfo, so an
	 * unexpected value keeps the old details.
	 */
	private void loadJob() {
		WorkerResponse response = SystemWorkerDispatcher.getActiveJobDetails(job.getJobNumber(), job.getSystemName());
		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (response.getMessage() != null) {
				UIUtilities.addMessage(response.getMessage());
			}
			else if (response.getException() != null) {
				UIUtilities.addError(response.getException().getMessage());
			}
		}
		else {
			if (response.getMessage() != null) {
				UIUtilities.addMessage(response.getMessage());
			}
			if (response.getValue() instanceof ActiveJobInfo) {
				job = (ActiveJobInfo) response.getValue();
			}	
		}
	}
	
	public String showJobLog() {
		// Only the id and log location are filled in, which is all the JobLogForm constructor uses
		// to find the log and register its download.
		JobVO dummyJob = new JobVO();
		dummyJob.setId(job.getJobNumber());
		dummyJob.setLogLocation(job.getJobLogLocation());
		JobLogForm jobLogForm = new JobLogForm(dummyJob);
		// done() on the log form will navigate back to this stack trace view.
		jobLogForm.setCallerViewId("jobStackTrace");
		
		UIUtilities.getRequest().setAttribute("jobLogForm", jobLogForm);
		
		return "jobLog";
	}
}
