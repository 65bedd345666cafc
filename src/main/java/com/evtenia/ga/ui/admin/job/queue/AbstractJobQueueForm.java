/*
 * Base for the job queue admin forms: it holds the JobQueueVO being shown or edited, which
 * subclasses read and replace directly.
 */
package com.evtenia.ga.ui.admin.job.queue;

import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ResourceBundle;

public class AbstractJobQueueForm {

	protected JobQueueVO jobQueue = null;		

	public AbstractJobQueueForm() {
		super();
	}
	
	public AbstractJobQueueForm(JobQueueVO _jq) {
		super();
		jobQueue = _jq;
	}

	public JobQueueVO getJobQueue() {
		return jobQueue;
	}

	public void setJobQueue(JobQueueVO _jq) {
		jobQueue = _jq;
	}
	
	/**
	 * Looks the JobQueues bundle up on each call with the admin user's current language, so a
	 * language switch takes effect on the next text read.
	 */
	protected ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.job.queue.JobQueues",AdminClientUIUtilities.getCurrentLanguage());
	}	
	
}
