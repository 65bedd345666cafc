/*
 * Imports one scheduled job in two phases that share state through fields. validate decodes the
 * job from the codec, resolves and authorizes its domain, checks required fields, the repetition
 * rule and the trigger, and stores the job, queue name and calendar name. execute then looks up
 * the queue and calendar by name, adds or updates the job, and returns a localized message.
 * execute depends on validate having run first, and severity ('I', or 'W' when a lookup fails) is
 * reported through getResponseProperties.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.ScheduledJobVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.RepetitionRuleUtilities;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.scheduler.TriggerValidationWorker;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The codec is supplied either through setScheduledJobCodec, which also registers it as a child
 * bean, or lazily through createScheduledJobElement.
 */
public class ImportScheduleAction extends AbstractXMLBean implements BaseActionInterface{

	public static final String RESP_PROPERTY_SEVERITY ="severityLevel";  

	
	private static final String TAG_NAME ="command";
	
	/**
	 * Source of the job, queue name and calendar name; validate reads it, and a subclass may fill
	 * it before calling validate.
	 */
	protected ScheduledJobVOCodec scheduledJobCodec =null;
	
	/**
	 * When true, validate also demands edit permission and execute updates a matching job; when
	 * false, a matching job makes execute throw.
	 */
	protected boolean replaceSchedule =false;
	
	private ScheduledJobVO scheduledJob =null;
	
	private String jobQueueName=null;
	
	private String calendarName =null;
	
	private DomainVO domainVO =null;
	
	/**
	 * Starts as 'I' and is set to 'W' by execute when the queue or calendar name cannot be
	 * resolved.
	 */
	private char severity ='I';
	
	/**
	 * Raw domain name from the command; validate resolves it into domainVO.
	 */
	private String domain =null;
	
	public ImportScheduleAction(){
		super();
	}

	
	@Override
	public String getTagName(){
		return TAG_NAME;
	}
	
	public void validate(DefaultPrincipal principal,UserSession us)
	throws CommandValidationException,CommandAuthorizationException{

		
		try{
			// Decoding failures surface as CryptoException and are reported as validation
			// failures; later steps read the job's name, so this must come first.
			scheduledJob =scheduledJobCodec.getScheduledJobObject();
		}catch(CryptoException e){
			throw new CommandValidationException(e);
		}
		// The denial message is formatted up front with the job name and the requested domain
		// name.
		domainVO =CommandCenterUtilities.validateDomain(principal,domain, 
				MessageFormat.format(getBundleString("error.domainAccessDenied"),scheduledJob.getName(),domain));
		// The job carries the resolved domain before it is handed to the edit-permission check
		// below.
		scheduledJob.setDomain(domainVO);
		// Create permission in the domain is required even when the import replaces an existing
		// job.
		if(!AuthorizationAPI.isActionAllowedInDomain(IAMAction.SCHEDULES_CREATE, 
				domainVO,new AuthorizationContext(principal.getId())))
			throw new CommandAuthorizationException();
		try{
			// A lookup error while checking domain access is reported as a validation failure, not
			// a DAO error.
			if(!DomainAPI.isAccessToDomainAllowed(principal.getId(),domainVO.getId())){
				String msg =MessageFormat.format(getBundleString("error.domainAccessDenied"),scheduledJob.getName(),domainVO.getName());
				throw new CommandValidationException(msg);
			}
		}catch(DAOException e){
			throw new CommandValidationException(e);
		}
		// Edit permission is checked against the imported job, and only when replacing.
		if(replaceSchedule && !AuthorizationAPI.isSchedulerActionAllowed(IAMAction.SCHEDULES_EDIT,
				new AuthorizationContext(principal.getId()),scheduledJob)){
			String msg =MessageFormat.format(getBundleString("error.unauthorizedReplace"),scheduledJob.getName());
			throw new CommandAuthorizationException(msg);
		
		}

		// Names are only stored here; the lookup waits until execute, where a missing queue or
		// calendar downgrades the result to a warning instead of rejecting the import.
		jobQueueName =scheduledJobCodec.getJobQueueName();
		calendarName =scheduledJobCodec.getCalendarName();
		
		// Name, project, run user and password are checked in that order, and only the first
		// missing one is reported.
		if(StringUtilities.isEmpty(scheduledJob.getName())){
			String msg=getBundleString("error.invalidName");
			throw new CommandValidationException(msg);
		}
		
		if(StringUtilities.isEmpty(scheduledJob.getProjectName())){
			String msg=getBundleString("error.projectRequired");
			throw new CommandValidationException(msg);
		}
		
		if(StringUtilities.isEmpty(scheduledJob.getRunUser())){
			String msg=getBundleString("error.userRequired");
			throw new CommandValidationException(msg);
		}
		
		if(StringUtilities.isEmpty(scheduledJob.getPassword())){
			String msg=getBundleString("error.passwordRequired");
			throw new CommandValidationException(msg);
		}
		
		
		// The repetition rule is optional and is parsed only to check its syntax; the parsed
		// result is discarded.
		if(!StringUtilities.isEmpty(scheduledJob.getRepeatDefinition())){
			try{
				RepetitionRuleUtilities.parseRepetitionRule(scheduledJob.getRepeatDefinition());
			}catch(ParseException e){
				String msg =MessageFormat.format(getBundleString("error.parseRepeatDefinition"),e.getMessage());
				throw new CommandValidationException(msg,e);
			}
		}
		try{
			// The trigger definition is always parsed. Its start, end and fire dates are validated
			// for every trigger type except startup and one-time.
			AbstractTrigger t=(AbstractTrigger)TriggerUtilities.parseTriggerDefinition(scheduledJob.getTriggerDefinition());
			if(!scheduledJob.getTriggerType().equals((TriggerType.STARTUP.getCode())) && 
					!scheduledJob.getTriggerType().equals((TriggerType.ONE_TIME.getCode())) &&
					!TriggerValidationWorker.validateDates(t.getStartDate(), t.getEndDate(), t.getFireTime()) ){
				String msg =getBundleString("error.invalidStartEndTime");
				throw new CommandValidationException(msg);
			}
		}catch(ParseException e){
			String msg =MessageFormat.format(getBundleString("error.parseTrigger"),e.getMessage());
			throw new CommandValidationException(msg,e);
		}
	}

	@Override
	public String execute(DefaultPrincipal principal,UserSession us) 
	throws Throwable{
		
		// Holds the calendar id first and is then reused for the matching job's id.
		int id =0;
		boolean jobQueueNotFound =false;
		
		// With no queue name, the job keeps whatever queue id the codec gave it.
		if(!StringUtilities.isEmpty(jobQueueName)){
			try{
				JobQueueVO queueVO =JobQueueAPI.findQueue(us,jobQueueName);
				scheduledJob.setJobQueueId(queueVO.getId());
			}catch(NoDataFoundException e){
				// An unknown queue name leaves the job with queue id 0 and sets the warning flag.
				scheduledJob.setJobQueueId(0);
				jobQueueNotFound =true;
			}
		}

		boolean calendarNotFound =false;
		
		if(!StringUtilities.isEmpty(calendarName)){
			try{
				 id=SchedulerAPI.getCalendarId(us,calendarName);
				 scheduledJob.setCalendarId(id);
			}catch(NoDataFoundException e){
				// An unknown calendar name leaves the job with calendar id -1.
				scheduledJob.setCalendarId(-1);
				calendarNotFound =true;
			}
		}
		// A missing queue or calendar leaves the schedule inactive and the result as a warning
		if(calendarNotFound || jobQueueNotFound){
			severity ='W';
			// The trigger state "I" is stored so that a job with a missing dependency is imported
			// but not scheduled to run.
			scheduledJob.setTriggerState("I");
		}
		
		try{
			// getScheduledJobId throws NoDataFoundException when no job matches, which leads to
			// the add branch. A match is either updated in place under its stored id or rejected.
			id=SchedulerAPI.getScheduledJobId(us,scheduledJob);
			if(replaceSchedule){
				scheduledJob.setId(id);
				SchedulerAPI.update(us,scheduledJob);
			}else
				throw new ExecutionException(getBundleString("error.scheduledJobAlreadyExists"));
		}catch(NoDataFoundException e){
			// The domain is set again just before the insert.
			scheduledJob.setDomain(domainVO);
			SchedulerAPI.add(us,scheduledJob);
		}
		String msg =null;
		// Message precedence: both missing, then calendar only, then queue only, then success. For
		// example, an unknown queue with a found calendar yields warn.missingJobQueue formatted
		// with the queue name.
		if(calendarNotFound && jobQueueNotFound)
			msg =MessageFormat.format(getBundleString("warn.missingBoth"),jobQueueName,calendarName);
		else if(calendarNotFound)
			msg =MessageFormat.format(getBundleString("warn.missingCalendar"),calendarName);
		else if(jobQueueNotFound)	
			msg =MessageFormat.format(getBundleString("warn.missingJobQueue"),jobQueueName);
		else
			msg =MessageFormat.format(getBundleString("info.success"),scheduledJob.getName());
		return msg;
	}

	public Map<String,String> getResponseProperties(){
		
		// Single entry, severityLevel, holding the one-character severity.
		Map<String,String> m =new HashMap<String, String>(1);
		m.put(RESP_PROPERTY_SEVERITY, String.valueOf(severity));
		return m;
	}
	
	public ScheduledJobVOCodec getScheduledJobCodec(){
		return scheduledJobCodec;
	}
	
	public void setScheduledJobCodec(ScheduledJobVOCodec codec){
		scheduledJobCodec =codec;
		addChild(scheduledJobCodec);
	}
	
	public boolean isReplaceSchedule(){
		return replaceSchedule;
	}
	
	public void setReplaceSchedule(boolean b){
		replaceSchedule =b;
	}

	/**
	 * A second accessor pair for the same flag, named for element binding.
	 */
	public boolean getReplaceScheduleElement(){
		return replaceSchedule;
	}
	
	public void setReplaceScheduleElement(boolean b){
		replaceSchedule =b;
	}
	
	/**
	 * Creates the codec on first call only; later calls return the same instance.
	 */
	public ScheduledJobVOCodec createScheduledJobElement(){
		if(scheduledJobCodec ==null)
			scheduledJobCodec =new ScheduledJobVOCodec();
		return scheduledJobCodec;
	}
	public String getDomainElement(){
		return domain;
	}
	
	public void setDomainElement(String s){
		domain =s;
	}
	/**
	 * The bundle is looked up on every call in the system log locale, not the session locale, and
	 * an unknown key throws MissingResourceException.
	 */
	protected static String getBundleString(final String s){
	  ResourceBundle rb =ResourceBundle.getBundle(
		  "com.evtenia.dpa.commandcenter.action.ImportScheduleActionMessages",DPASettings.getCurrentSettings().getSystemLogLocale());
	  return rb.getString(s);
	}
}
