/*
 * Exports a named scheduled job as XML through the command center. validate() turns the schedule
 * name into an id, loads the full job details, checks the export permission and domain access, and
 * resolves the job queue and calendar names from their ids. execute() wraps the job and those two
 * names in a codec and encodes it as tidy XML into scheduleXML, which getResponseProperties()
 * returns under the "schedule" key. validate() has to run before execute(), because execute()
 * relies on the job and names it sets.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.ScheduledJobVOCodec;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 *<p>ExportSchedule simple action implementation
 */
public class ExportScheduleAction extends AbstractXMLBean implements ExternalActionInterface {

	private static final String TAG_NAME ="command";
	private CommandDefinition commandDefinition = null;
	private String scheduleName = null;
	/**
	 * Set only by execute(), so the response value is null before an export.
	 */
	private String scheduleXML = null;
	/**
	 * Both names are set to an empty string by validate() when the job has no queue or calendar
	 * id.
	 */
	private String jobQueueName = null;
	private String calendarName = null;
	
	//VO
	private ScheduledJobVO scheduledJob = null;
	
	public ExportScheduleAction() {
		List<CommandParameter> params = new ArrayList<CommandParameter> ();
		params.add(
			new CommandParameter ("scheduleName", true, CommandParameterType.STRING, 
							getBundleString ("description.exportSchedule.scheduleName")));
		params.add(
			new CommandParameter ("scheduleOutputFile", true, CommandParameterType.STRING, 
							getBundleString ("description.exportSchedule.scheduleOutputFile")));
		commandDefinition = new CommandDefinition (
										"exportSchedule", 
										getBundleString ("description.exportSchedule"), 
										params);	
	}

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public void validate(DefaultPrincipal p, UserSession session) throws CommandValidationException, CommandAuthorizationException {
		try {
			// An empty or null name is rejected before any scheduler lookup.
			if (StringUtilities.isEmpty (scheduleName)) {
				String msg= getBundleString ("error.scheduleName.required");
				throw new CommandValidationException(msg);
			}
			// A temporary job carrying only the name is used to look up the id, then replaced by
			// the full details loaded for that id.
			scheduledJob = new ScheduledJobVO ();
			scheduledJob.setName(scheduleName);
			int id = SchedulerAPI.getScheduledJobId (session, scheduledJob);
			scheduledJob.setId(id);

			scheduledJob = SchedulerAPI.getDetails (session, scheduledJob);

			// The export permission is checked against the loaded job, so it can depend on that
			// job's own settings.
			if (!AuthorizationAPI.isSchedulerActionAllowed(
										IAMAction.SCHEDULES_EXPORT, 
										new AuthorizationContext (p.getId()),  
										scheduledJob)) {
				throw new CommandAuthorizationException ();
			}
			// Domain access is checked after the permission check; the denial message names the
			// schedule rather than the domain.
			if (!DomainAPI.isAccessToDomainAllowed (p.getId(), scheduledJob.getDomain().getId())) {
				String msg = MessageFormat.format(getBundleString ("error.domainAccessDenied"), scheduledJob.getName());
				throw new CommandValidationException(msg);
			}
			// An id above zero means a queue is assigned, and its name is looked up; zero or below
			// yields an empty name.
			if (scheduledJob.getJobQueueId() > 0) {
				jobQueueName = JobQueueAPI.getQueue(session, scheduledJob.getJobQueueId()).getName();	
			}
			else 
				jobQueueName ="";
			// The same rule holds for the calendar: only a positive id triggers a lookup.
			if (scheduledJob.getCalendarId() > 0) {
				calendarName = SchedulerAPI.getCalendar(session, scheduledJob.getCalendarId()).getName();
			}
			else 
				calendarName = "";
		} catch (NoDataFoundException ex) {
			// A schedule that cannot be found is reported as an authorization failure that carries
			// the not-found message.
			String msg = MessageFormat.format(getBundleString ("error.exportSchedule.notFound"), scheduleName);
			throw new CommandAuthorizationException(msg,ex);
		} catch (CommandValidationException ex) {
			throw ex;
		} catch (CommandAuthorizationException ex) {
			throw ex;
		} catch (Exception ex) {
			// Any other failure, such as a lookup error, is wrapped as a validation error.
			throw new CommandValidationException(ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#execute(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public String execute(DefaultPrincipal p, UserSession session) throws Throwable {
		// The codec receives the queue and calendar names resolved in validate() along with the
		// job.
		ScheduledJobVOCodec  c = new ScheduledJobVOCodec (scheduledJob,jobQueueName,calendarName);
		StringWriter sw = new StringWriter ();
		BeanConfig cfg = BeanConfig.getDefaultConfig();
		// Tidy output is turned on for the encoder that writes into the string buffer.
		cfg.setTidyOutput(true);
		XMLBeanEncoder encoder = new XMLBeanEncoder(cfg); 
		encoder.encode (c, sw);
		scheduleXML = sw.toString();
		return MessageFormat.format(getBundleString ("info.exportSchedule.exportSuccessful"), scheduleName);
	}
	
	public void setScheduleNameElement (String sName) {
		scheduleName = sName;
	}

	public String getScheduleNameElement () {
		return scheduleName;
	}

	/**
	 * The required output-file value is accepted without being stored, and its getter always
	 * returns an empty string.
	 */
	public void setScheduleOutputFileElement (String sName) {
	}

	public String getScheduleOutputFileElement () {
		return "";
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#getResponseProperties()
	 */
	@Override
	public Map<String, String> getResponseProperties () {
		// A new map is built on each call; its "schedule" value is whatever execute() last
		// produced.
		Map<String, String> map = new HashMap<String, String> ();
		map.put ("schedule", scheduleXML);
		return map;
	}


	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#getCommandDefinition()
	 */
	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Messages come from this action's own bundle in the system log locale, reloaded through
	 * ResourceBundle on each call.
	 */
	protected static String getBundleString (String key) {
		return ResourceBundle.getBundle(
			    "com.evtenia.dpa.commandcenter.action.ExportScheduleActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale()
			).getString(key);
	}

}
