/*
 * Defines the promoteSchedule command. It loads a scheduled job by name, checks promotion rights
 * and domain access, and resolves the names of the job's queue and calendar. getTargetAction uses
 * these to configure an import-schedule action for the target domain. validate fills scheduledJob,
 * jobQueueName and calendarName, and getTargetAction packs them into a ScheduledJobVOCodec, so
 * validate has to succeed first.
 */
package com.evtenia.dpa.commandcenter.action.promote;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportScheduleAction;
import com.evtenia.dpa.commandcenter.codec.ScheduledJobVOCodec;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Action used to promote a scheduled job
 */
public class PromoteScheduleAction extends AbstractPromoteAction
{
	private static String COMMAND_NAME="promoteSchedule";
	private CommandDefinition commandDefinition=null;
	private String scheduleName=null;
	private boolean replaceSchedule=false;
	private static final String TAG_NAME="command";
	private ScheduledJobVO scheduledJob=null;
	/**
	 * Name of the job's queue, or an empty string when the job's queue id is not above zero.
	 * calendarName follows the same rule for the calendar id.
	 */
	private String jobQueueName=null;
	private String calendarName=null;
	
	public PromoteScheduleAction()
	{
		List<CommandParameter> parameters=new ArrayList<CommandParameter>(5);
		parameters.addAll(super.getParameters());
		// Only the schedule name is required. replaceSchedule is optional, and its field starts as
		// false.
		parameters.add(new CommandParameter("scheduleName",true,CommandParameterType.STRING,getBundleString("description.parameter.schedule.name")));
		parameters.add(new CommandParameter("replaceSchedule",false,CommandParameterType.BOOLEAN,getBundleString("description.parameter.schedule.replace")));
		
		commandDefinition=new CommandDefinition(
				COMMAND_NAME,
				getBundleString("description.action.schedule"),
				parameters);
	}
	
	public void validate(DefaultPrincipal principal,UserSession session) throws CommandValidationException,CommandAuthorizationException
	{
		super.validate(principal,session);
		
		try
		{
			// 50 characters pass and 51 fail. A null name throws NullPointerException, which the
			// outer catch wraps as a validation failure.
			if (this.scheduleName.length()>50)
			{
				String message=MessageFormat.format(getBundleString("error.schedule.nametoolong"),new Object[]{Integer.valueOf(50)});
				throw new CommandValidationException(message);
			}
			
			try
			{
				// The job loads in two steps. A value object holding only the name is used to
				// fetch the id, then the id is set on it and the full details replace it.
				this.scheduledJob=new ScheduledJobVO();
				this.scheduledJob.setName(this.scheduleName);
				int jobId=SchedulerAPI.getScheduledJobId(session,this.scheduledJob);
				this.scheduledJob.setId(jobId);
				this.scheduledJob=SchedulerAPI.getDetails(session,this.scheduledJob);
			
				// A missing promote permission is an authorization failure. Lack of access to the
				// job's domain, checked next, is a validation failure with its own message.
				if (!AuthorizationAPI.isSchedulerActionAllowed(IAMAction.SCHEDULES_PROMOTE,new AuthorizationContext(principal.getId()),this.scheduledJob))
					throw new CommandAuthorizationException();
				
				if (!DomainAPI.isAccessToDomainAllowed(principal.getId(),this.scheduledJob.getDomain().getId()))
				{
					String message=MessageFormat.format(getBundleString("error.scheduleDomainAccessDenied"),new Object[]{this.scheduledJob.getName()});
					throw new CommandValidationException(message);
				}
				
				// An id of zero or less means no queue is linked. For example, a jobQueueId of 0
				// skips the lookup and yields an empty queue name.
				if (this.scheduledJob.getJobQueueId()>0)
					this.jobQueueName=JobQueueAPI.getQueue(session,this.scheduledJob.getJobQueueId()).getName();
				else this.jobQueueName="";
				if (this.scheduledJob.getCalendarId()>0)
					this.calendarName=SchedulerAPI.getCalendar(session,this.scheduledJob.getCalendarId()).getName();
				else this.calendarName="";
			}
			catch(NoDataFoundException e)
			{
				// This catch also covers the queue and calendar lookups, so a missing queue or
				// calendar is reported with the schedule-not-found message as an authorization
				// failure.
				String message=MessageFormat.format(getBundleString("error.schedule.notfound"),new Object[]{this.scheduleName});
				throw new CommandAuthorizationException(message,e);
			}
		}
		catch(CommandValidationException e)
		{
			throw e;
		}
		catch(CommandAuthorizationException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// Exceptions other than the two command exceptions, from any lookup above, are wrapped
			// as validation failures.
			throw new CommandValidationException(e);
		}
	}
	
	protected SupportedCommand getTargetCommand()
	{
		return SupportedCommand.IMPORT_SCHEDULE;
	}
	
	protected BaseActionInterface getTargetAction()
	{
		ImportScheduleAction scheduleAction=new ImportScheduleAction();
		// The codec carries the loaded job together with its queue and calendar names rather than
		// just their ids.
		ScheduledJobVOCodec scheduledJobVOCodec=new ScheduledJobVOCodec(this.scheduledJob,this.jobQueueName,this.calendarName);
		scheduleAction.setScheduledJobCodec(scheduledJobVOCodec);
		scheduleAction.setReplaceSchedule(this.replaceSchedule);
		scheduleAction.setDomainElement(targetDomain);
		
		return scheduleAction;
	}
	
	protected String getObjectType()
	{
		return getBundleString("objectType.schedule");
	}
	
	protected String getObjectName()
	{
		// Uses the name on the loaded job, which exists only after validate.
		return this.scheduledJob.getName();
	}
	
	public void setScheduleNameElement(String scheduleName)
	{
		this.scheduleName=scheduleName;
	}
	public String getScheduleNameElement()
	{
		return this.scheduleName;
	}
	
	public String getReplaceScheduleElement()
	{
		return String.valueOf(this.replaceSchedule);
	}
	
	public void setReplaceScheduleElement(String replace)
	{
		// Only "true" in any letter case sets the flag. Any other text or null clears it.
		this.replaceSchedule=Boolean.parseBoolean(replace);
	}
	
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

}
