/*
 * Ends repeatable queued jobs by calling SystemWorkerDispatcher.terminateRepeatableJob on each one
 * and counting the responses without an ERROR status; the response is marked successful when that
 * count equals the number of jobs.
 */
package com.evtenia.ga.ui.admin.action.job;

import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteRepeatableJobAction extends AbstractAdminClientJobAction {
	private static Logger LOGGER = LoggerFactory.getLogger(DeleteRepeatableJobAction.class);
	private QueuedJobVO[] queuedJobs = null;
	
	public DeleteRepeatableJobAction(QueuedJobVO[] jobs) {
		this.queuedJobs = jobs;
	}

	protected AdminClientResponse execute()	{
		// A null entry stops the batch before any job is terminated.
		if(!isValid())
			return this.response;
				
		int i=0;
		
		for( QueuedJobVO j : queuedJobs ) {				
			WorkerResponse wr = SystemWorkerDispatcher.terminateRepeatableJob(j);			
			// On ERROR the worker message is shown in preference to the exception text, which
			// appears only when there is no message.
			if(wr.getStatus().equals( WorkerResponse.WorkerStatus.ERROR)) {	
				if( wr.getMessage() != null ) {
					UIUtilities.addMessage(wr.getMessage());	
				}
				else if( wr.getException() != null ) {
					UIUtilities.addError(wr.getException().getMessage());	
				}			
			}
			else {
				i++;	
			}
			if( wr.getMessage() != null ) {
				UIUtilities.addMessage( wr.getMessage( ) );					
			}	
		}		
		
		// Example: with two jobs where one returns ERROR, i ends at 1 and the response is not
		// marked successful, even though the other job was terminated.
		if(i == this.queuedJobs.length)	{
			this.response.setSuccessful(true);
		}
		return this.response;
	}
	
    private boolean isValid() {
    	boolean valid = true;
		for( QueuedJobVO tj : this.queuedJobs ) {
			if(tj == null) {				
				UIUtilities.addError(getBundleString("error.jobRequired"));
				valid = false;				
				break;
			}
		}
		return valid;
    }
}
