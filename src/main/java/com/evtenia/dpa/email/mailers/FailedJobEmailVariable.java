/*
 * Adds a failed job's failure-notification addresses and its exception, wrapped for message and
 * cause access, to the base job variable.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.projects.runtime.Job;

public class FailedJobEmailVariable extends AbstractJobEmailVariable
{
	public FailedJobEmailVariable(Job job)
	{
		super(job);
	}
	
	public String getOnFailureEmails()
	{
		return job.getOnFailureEmails();
	}

	public ExceptionEmailVariable getException()
	{
		return new ExceptionEmailVariable(job.getException());
	}
}
