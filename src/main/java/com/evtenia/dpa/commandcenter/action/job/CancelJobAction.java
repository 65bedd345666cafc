/*
 * Cancels a job by id. validate checks the id, then the caller's job-management permission, then
 * loads and vets the job. execute asks the system worker dispatcher to cancel that loaded job.
 */
package com.evtenia.dpa.commandcenter.action.job;

import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.EditActiveJobMessage;
import com.evtenia.dpa.system.workers.WorkerResponse;

public class CancelJobAction extends BaseJobAction {

	@Override
	protected String getCommandName() {
		return "cancelJob";
	}
	
	@Override
	public void validate(DefaultPrincipal sourcePrincipal, UserSession us) throws CommandValidationException, CommandAuthorizationException {
		super.validate(sourcePrincipal, us);
		
		// Permission is checked before validateJob, so a caller without it gets an authorization
		// error and no job lookup takes place.
		if (!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_MANAGE, new AuthorizationContext(sourcePrincipal.getId()))) 
			throw new CommandAuthorizationException();
		
		validateJob(sourcePrincipal, us);
	}
	
	@Override
	public String execute(DefaultPrincipal sourcePrincipal, UserSession us) throws Throwable {
			WorkerResponse res = SystemWorkerDispatcher.editActiveJob(this.job, sourcePrincipal.getName(), EditActiveJobMessage.ActiveJobAction.CANCEL);

			// A failure recorded by the worker is rethrown as it is, not returned as text.
			if (res.getException() != null)
				throw res.getException();
			
			// If there is no message, the result is an empty string.
			return res.getMessage() != null ? res.getMessage().getSummary() : "";
	}
}
