/*
 * Adds the job's on-success email list to the shared job email variable. The list is read from the
 * inherited job field each time it is requested.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.projects.runtime.Job;

public class SuccessfulJobEmailVariable extends AbstractJobEmailVariable
{
	public SuccessfulJobEmailVariable(Job job)
	{ super(job); }
	
	public String getOnSuccessEmails()
	{ return job.getOnSuccessEmails(); }
}
