package com.evtenia.ga.core.project;

/**
 * Implemented by objects that need the job ID of the running project.
 */
public interface JobIDSetListener
{
	/**
	 * Called with the job ID of the running project.
	 * 
	 * @param jobId long - the job ID
	 */
	void jobIdSet(long jobId);
}
