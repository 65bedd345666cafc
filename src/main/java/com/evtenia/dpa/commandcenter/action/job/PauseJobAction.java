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
 * <u>Command</u>: pauseJob<br>
 * <u>jobId</u> = The ID of the job to pause.(mandatory).<br>
 * <br>
 * The command pauses the execution of the specified job. If the job is already paused,
 * an exception is thrown.
 * 
 */
public class PauseJobAction extends BaseJobAction
{	
	/**
	 * <p>Returns the command name specified.</p>	  
	 * 
	 * @return the command name - DO NOT modify/localize it
	*/
	@Override
	protected String getCommandName()
	{
		return "pauseJob";	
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
		// Base validation sets jobId; validateJob below relies on it.
		super.validate(principal, session);		
		
		//user must be authorized to manage jobs
		if (!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_MANAGE, 
											new AuthorizationContext(principal.getId())))
		{
			// Pausing needs manage rights, a stronger permission than the view right getJobStatus
			// checks.
			throw new CommandAuthorizationException();
		}
		
		//check if jobId is valid
		validateJob(principal, session);
		
		// this.job is filled by validateJob; pausing a job already on hold is rejected rather than
		// repeated.
		if (this.job.isHeld())
		{
			String errorMessage = MessageFormat.format(
											getBundleString("error.jobAlreadyPaused"),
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
		// The hold is carried out by a system worker; the job and the user name are passed along
		// with the action.
		WorkerResponse response = SystemWorkerDispatcher.editActiveJob(this.job,
												   				         principal.getName(),
												   				         EditActiveJobMessage.ActiveJobAction.HOLD);
		
		if (response.getException() != null)
		{
			// A worker exception takes priority over any summary and is thrown out of execute.
			throw response.getException();
		}
		else if (response.getMessage() != null)
		{
			return response.getMessage().getSummary();
		}
		
		// Empty output when the worker returns neither an exception nor a message.
		return "";
	}
}
