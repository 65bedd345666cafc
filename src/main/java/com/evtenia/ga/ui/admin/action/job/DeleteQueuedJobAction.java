/*
 * Deletes queued jobs. For a job bound to an agent, it first asks the agent to cancel the job,
 * then removes the pending job from Runtime and counts each deletion. When every job is deleted,
 * it marks the response successful and adds one info message that names the job id for one job or
 * the count for several.
 */
package com.evtenia.ga.ui.admin.action.job;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.JobStateRequest;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.projects.util.JobState;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.IOException;
import java.text.MessageFormat;

public class DeleteQueuedJobAction extends AbstractAdminClientJobAction {
	private QueuedJobVO[] queuedJobs = null;
	
	public DeleteQueuedJobAction(QueuedJobVO[] jobs) {
		this.queuedJobs = jobs;
	}

	protected AdminClientResponse execute()	{
		if(!isValid())
			return this.response;
				
		AbstractReplyMessage message = null;	
		int i=0;
		
		for( QueuedJobVO j : queuedJobs ) {
			if(j.getAgentId()>0){		
				// The trailing true differs from the active-job request, which passes false.
				JobStateRequest request = new JobStateRequest(j.getId(), JobState.CANCEL.toString(), 
																				userSession.getUserName(), true);		
				try {				
					message = AgentConnectionManager.getInstance().sendRequest(request, j.getAgentId());
					if(!message.isSuccessful())	{
						UIUtilities.addError(message.getMessage());
						// When the agent refuses, this job skips the Runtime deletion and is not
						// counted.
						continue;
					}					
				} catch (IOException e) {
					// An IOException is only logged, and execution falls through to the Runtime
					// deletion.
					LOGGER.error(e.getMessage(), e);
				}			
			}
			boolean deleted = com.evtenia.ga.projects.runtime.Runtime.getInstance().deletePendingJob( j.getId( ) );
			// This is overwritten per job; only deleted jobs are counted, so success is forced
			// below only when every deletePendingJob succeeded.
			response.setSuccessful( deleted );
			if( deleted )
				i++;
		}		
		
		if(i == this.queuedJobs.length)	{
			this.response.setSuccessful(true);
			// Example: one deleted job gives the jobDeleted text with its id; an empty array also
			// reaches this block with i at 0 and shows the jobsDeleted text with "0".
			if(i==1) {
				UIUtilities.addInfo(MessageFormat.format(getBundleString("queuedjob.info.jobDeleted"), String.valueOf(queuedJobs[0].getId() )));
			} 
			else{
				UIUtilities.addInfo(MessageFormat.format( getBundleString("queuedJob.info.jobsDeleted"), String.valueOf(i)));				
			}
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
