/*
 * Handles a delete-schedule command that identifies the schedule only by name. validate resolves
 * the name to a job id, reloads the full scheduled job, and requires the schedule delete
 * permission followed by access to the job's domain. It keeps the loaded ScheduledJobVO for
 * execute. execute deletes that stored job, wraps any failure in an ExecutionException, and
 * returns a localized success message with the name.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteScheduleAction extends AbstractXMLBean 
	implements ExternalActionInterface {

	private static final String TAG_NAME = "command";
	
	private CommandDefinition commandDefinition=null;
	private String scheduleName=null;
	private ScheduledJobVO scheduledJobVO=null;
	
	public DeleteScheduleAction()
	{
		List<CommandParameter> parameters=new ArrayList<CommandParameter>();
		
		parameters.add(new CommandParameter
				("scheduleName",true,CommandParameterType.STRING,
						getBundleString("description.scheduleName")));
		
		commandDefinition=new CommandDefinition
			("deleteSchedule",
					getBundleString("description.deleteSchedule"),
			parameters);		
	}
	
	public void validate(DefaultPrincipal principal,
				UserSession session) 
			throws CommandValidationException,CommandAuthorizationException
	{
		// A null or empty name is rejected before any lookup.
		if(StringUtilities.isEmpty(this.scheduleName))
			throw new CommandValidationException(
					getBundleString("error.scheduleNameRequired"));
		
	    try
	    {
	    	// A blank ScheduledJobVO carrying only the name serves as the query for the id lookup.
	    	// The id is then set on it, and the field is replaced by the full record from
	    	// getDetails, so later checks see the stored domain and name.
	    	this.scheduledJobVO=new ScheduledJobVO();
	    	
	    	this.scheduledJobVO.setName(this.scheduleName);
			int scheduledJobId=SchedulerAPI.getScheduledJobId(session, 
					this.scheduledJobVO);
			
			this.scheduledJobVO.setId(scheduledJobId);
			this.scheduledJobVO =SchedulerAPI.getDetails(session,this.scheduledJobVO);
			
			boolean isAllowed=AuthorizationAPI.isSchedulerActionAllowed
				(IAMAction.SCHEDULES_DELETE,
				new AuthorizationContext(principal.getId()),this.scheduledJobVO);
			// Permission is checked before domain access, so a caller lacking both gets the
			// authorization error.
			if(!isAllowed)
				throw new CommandAuthorizationException();
			if(!DomainAPI.isAccessToDomainAllowed(principal.getId(), 
					this.scheduledJobVO.getDomain().getId()))
			{
				// The message names the job by the name held in the reloaded record.
				String mess=MessageFormat.format
				(getBundleString("error.domainAccessDenied"), 
				this.scheduledJobVO.getName());
				throw new CommandValidationException(mess);
			}
	    }
	    catch(NoDataFoundException e)
	    {
	    	// A missing schedule, from either lookup, is reported as an authorization error with
	    	// the requested name.
	    	throw new CommandAuthorizationException(
	    			MessageFormat.format(
	    					getBundleString("error.notFound") ,
	    					scheduleName),e);	    			
	    }
	    catch(CommandValidationException cve)
	    {
	    	// Both command exceptions are rethrown as they are, so the generic catch below does
	    	// not wrap them; any other failure becomes a validation error.
	    	throw cve;
	    }
	    catch(CommandAuthorizationException cve)
	    {
	    	throw cve;
	    }
	    catch(Exception e)
	    {
	    	throw new CommandValidationException(e);	    			
	    }
	}		
	
	public String execute(DefaultPrincipal principal,
			UserSession session) 
		throws Throwable
	{
		try
		{
			// Deletes the job stored by validate, and every failure is wrapped in an
			// ExecutionException.
			SchedulerAPI.deleteSchedule(session,
					this.scheduledJobVO);
		}
		catch(Exception e)
		{
			throw new ExecutionException(e);
		}
		
		return(MessageFormat.format(
				getBundleString("info.deleteSuccessful"), 
				this.scheduleName));
	}  
	  
	/**
	 * <p>Establece el nombre del planificador que
	 * desea eliminar.</p>
	 *
	 * @param scheduleName nombre del planificador
	 */
	public void setScheduleNameElement(String scheduleName)
	{
		this.scheduleName=scheduleName;		
	}

	/**
	 * <p>Obtiene nombre del planificador.</p> 
	 *
	 * @return Nombre del planificador.
	 */
	public String getScheduleNameElement()
	{
		return(scheduleName);
	}
	
	public Map<String, String> getResponseProperties()
	{
		return(new HashMap<String, String>());
	}
	
	public CommandDefinition getCommandDefinition()
	{
		return(commandDefinition);
	}

	public String getTagName()
	{
		return(TAG_NAME);
	}

	/**
	 * Loads this action's message bundle on each call, in the system log locale.
	 */
	protected static String getBundleString(String key)
	{		
	    ResourceBundle bundle=ResourceBundle.getBundle(
	    		"com.evtenia.dpa.commandcenter.action.DeleteScheduleActionMessages",
	    		DPASettings.getCurrentSettings().getSystemLogLocale());
	    
	    return(bundle.getString(key));
	}	
}
