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

import java.text.MessageFormat;

/**
 * Command description and syntax:<br>
 * <br>
 * <u>Command</u>: resumeJob<br>
 * <u>jobId</u> = The ID of the job to resume.(mandatory).<br>
 * <br>
 * The command resumes the execution of the specified job that has been paused.
 * 
 */
public class ResumeJobAction extends BaseJobAction
{	
	/**
	 * <p>Returns the command name specified.</p>	  
	 * 
	 * @return the command name - DO NOT modify/localize it
	*/
	@Override
	protected String getCommandName()
	{
		return "resumeJob";	
	}

	/**
	 * <p>Validates the command.</p>	  
	 * 		 
	 * @param principal the authenticated user
	 * @param session the current server session
	 * @throws CommandValidationException if a validation error occurs
	 * @throws CommandAuthorizationException if the user doesn't have 
	 * 										 the rights to execute the command
	*/
	@Override
	public void validate(DefaultPrincipal principal, UserSession session)
	throws CommandValidationException, 
			 CommandAuthorizationException
	{		
		super.validate(principal, session);
		
		//user must be authorized to manage jobs
		if (!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_MANAGE, 
											new AuthorizationContext(principal.getId())))
		{
			// Resuming needs the same manage permission as pausing.
			throw new CommandAuthorizationException();
		}
		
		//check if jobId is valid
		validateJob(principal, session);		
		// Only a held job can be resumed; any other job is reported as already running.
		if (!this.job.isHeld())
		{
			String errorMessage = MessageFormat.format(
											getBundleString("error.jobAlreadyRunning"),
											String.valueOf(this.jobId));
			throw new CommandValidationException(errorMessage);
		}		
	}
	
	/**
	 * <p>Executes the command.</p>	 
	 * 		 
	 * @param principal the authenticated user
	 * @param session the current server session
	 * @throws Throwable if an unexpected error occurs during command
	 *                   execution
	 *                   
	 * @return the output message for the user
	 */
	@Override
	public String execute(DefaultPrincipal principal, UserSession session)
	throws Throwable
	{
		// Same worker path as pauseJob, differing only in the RESUME action.
		WorkerResponse response = SystemWorkerDispatcher.editActiveJob(this.job,
												   				         principal.getName(),
												   				         EditActiveJobMessage.ActiveJobAction.RESUME);
		
		if (response.getException() != null)
		{
			// A worker exception takes priority over a summary message.
			throw response.getException();
		}
		else if (response.getMessage() != null)
		{
			return response.getMessage().getSummary();
		}
		
		// Empty output when the worker gives neither an exception nor a message.
		return "";		
	}
}
