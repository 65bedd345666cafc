/*
 * Applies one cancel, hold or resume request to each active job in an array and reports the
 * outcome for each job through UIUtilities. Jobs with a positive agent id get a JobStateRequest
 * through AgentConnectionManager, and a successful hold or resume also updates the held flag in
 * JobAPI; other jobs go through SystemWorkerDispatcher.editActiveJob. A count of successful jobs
 * decides whether the shared response is marked successful.
 */
package com.evtenia.ga.ui.admin.action.job;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.JobStateRequest;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.EditActiveJobMessage;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.projects.util.JobState;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractActiveJobAction extends AbstractAdminClientJobAction {
	private static Logger LOGGER = LoggerFactory.getLogger(AbstractActiveJobAction.class);
	
	private ActiveJobVO[] activeJobs = null;
	private EditActiveJobMessage.ActiveJobAction activeJobAction = null;
	
	public AbstractActiveJobAction(ActiveJobVO[] jobs, EditActiveJobMessage.ActiveJobAction action) {
		this.activeJobs = jobs;
		this.activeJobAction = action;
	}
		
	protected AdminClientResponse execute()	{
		// A null entry stops the whole batch before any request is sent.
		if(!isValid())
			return this.response;

		int i = 0;
		AbstractReplyMessage reply = null;		
		
		for(ActiveJobVO j : activeJobs) {
			if(j.getAgentId()>0) {
				JobState requestedState = null;
				String messageKey = "";
				// Maps the action to the state sent to the agent and to the bundle text shown on
				// success; RESUME uses the releaseRequested text.
				switch(activeJobAction) {
					case CANCEL:{
						requestedState = JobState.CANCEL;
						messageKey = getBundleString("activejob.info.cancelRequested");
					}break;
					case HOLD:{
						requestedState = JobState.HOLD;
						messageKey = getBundleString("activejob.info.holdRequested");	
					}break;
					case RESUME:{
						requestedState = JobState.RESUME;
						messageKey = getBundleString("activejob.info.releaseRequested");						
					}break;
				}			
				JobStateRequest request = new JobStateRequest( j.getId(), requestedState.toString() , userSession.getUserName(), false);		
				try {				
					reply = AgentConnectionManager.getInstance().sendRequest(request, j.getAgentId());
					if(reply.isSuccessful()){
						i++;
						// CANCEL leaves the held flag alone, HOLD stores true and RESUME stores
						// false.
						if(requestedState!=JobState.CANCEL) {
							boolean held = requestedState == JobState.HOLD;
							JobAPI.updateHeld(userSession, j.getId(), held);
						}
						UIUtilities.addInfo(MessageFormat.format(messageKey, String.valueOf(j.getId())));		
					}
					else{
						UIUtilities.addError(reply.getMessage());						
					}					
				} catch (Exception e) {
					// A send failure for one job is logged and shown, and the loop goes on to the
					// next job without counting this one.
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(e.getMessage());					
				}		
			}
			else{  
				WorkerResponse wr = SystemWorkerDispatcher.editActiveJob(j, userSession.getUserName(), activeJobAction);			
				// An ERROR status is not counted; any other status counts as a success.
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
		}
		
		// Example: three jobs with two successes leave i at 2, so the response is not marked
		// successful even though two jobs already changed; an empty array gives 0 == 0 and
		// success.
		if( i == this.activeJobs.length ) {
			this.response.setSuccessful( true );
		}

		return this.response;
	}
	
    private boolean isValid() {

    	boolean valid = true;
    	
		for( ActiveJobVO tj : this.activeJobs ) {
			if(tj == null) {
				UIUtilities.addError( getBundleString("error.jobRequired"));
				valid = false;
				break;
			}
		}    
		
		return valid;
    }
}
