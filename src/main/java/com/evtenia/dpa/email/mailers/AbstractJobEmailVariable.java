/*
 * Wraps a runtime job so e-mail templates can read its details through simple getters. Missing
 * sub-objects yield empty strings, and times are rendered with the system timestamp format.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.projects.runtime.Job;

import java.util.Date;

public class AbstractJobEmailVariable {
	protected Job job = null;
	
	public AbstractJobEmailVariable (Job job){
		super ();
		
		this.job = job;
	}
	
	public String getSubmitSourceName (){
		return job.getSubmitSourceName ();
	}
	
	public String getJobName (){
		return job.getJobName ();
	}
	
	public String getProjectLocation (){
		// Returns an empty string rather than null when the job has no project location, so
		// templates print nothing.
		return job.getProjectLocation () == null ? "" : job.getProjectLocation ().getLocation ();
	}
	
	public String getRunUser (){
		return job.getRunUserInfo () == null ? "" : job.getRunUserInfo ().getUsername ();
	}
	
	/**
	 * The job's start time is treated as epoch milliseconds and formatted with the format from the
	 * current settings at call time.
	 */
	public String getFormattedStartTime (){
		return DPASettings.getCurrentSettings().getTimestampFormat ().format (new Date (job.getStartTime ()));
	}
	
	public String getFormattedSubmitTime (){
		return DPASettings.getCurrentSettings().getTimestampFormat ().format (new Date (job.getSubmitTime ()));
	}
	
	public String getFormattedEndTime (){
		return DPASettings.getCurrentSettings().getTimestampFormat ().format (new Date (job.getEndTime ()));
	}
	
	public long getJobNumber (){
		return job.getJobNumber ();
	}
	
	public String getJobLogLocation (){
		return job.getJobLogLocation ();
	}
	
	public String getProjectName (){
		return job.getProjectName ();
	}
	

	public String getJobQueueName (){
		// Queue, domain, run user and project location all fall back to "" when the job has no
		// such object.
		return job.getJobQueue () == null ? "" : job.getJobQueue ().getName ();
	}
	
	public String getDomainName (){
		return job.getDomain () == null ? "" : job.getDomain ().getName();
	}
}
