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

/**
 * Command action that starts a run of an existing schedule looked up by name. validate() must run
 * before execute(), because execute() submits the job that validate() loaded.
 */
public class RunScheduleAction extends AbstractXMLBean implements
		ExternalActionInterface {

	private static final String			TAG_NAME	= "command";
	private CommandDefinition	commandDefinition	= null;

	//sub nodes
	private String						scheduleName			= null;

	/**
	 * Set only by validate(). It stays null until validate() succeeds, so execute() depends on
	 * that call order.
	 */
	private ScheduledJobVO	scheduledJob	= null;

	/**
	 * no arg constructor
	 */
	public RunScheduleAction() {
		List<CommandParameter> commandParameters = new ArrayList<CommandParameter>();
		commandParameters.add(new CommandParameter("scheduleName", // Parameter
																	// Name
			true, // Required?
			CommandParameterType.STRING, // Parameter Type
			getBundleString("description.scheduleName") // Parameter description
		));

		commandDefinition = new CommandDefinition("RunSchedule", // Action
																	// name
			getBundleString("description.runSchedule"), // Action description
			commandParameters);
	}

	/**
	 * Validates requests based on the attributes and sub nodes set in this
	 * object. This is a mandatory method that has to be implemented by the
	 * <code>ExternalActionInterface</code> interface.
	 * 
	 * @param principal
	 *            contains principal information.
	 * @param userSession
	 *            user session object associated to this request.
	 * @exception CommandValidationException
	 *                thrown if request is invalid.
	 * @exception CommandAuthorizationException
	 *                thrown if the schedule is not found or this particular
	 *                action is not allowed to be executed by the requestor.
	 */
	@Override
	public void validate(DefaultPrincipal principal, UserSession userSession)
			throws CommandValidationException, CommandAuthorizationException {

		if (StringUtilities.isEmpty(scheduleName)) {

			throw new CommandValidationException(
					getBundleString("error.scheduleNameRequired"));
		}
		try {
			// The scheduler looks up an id from a job that carries only the name, then loads full
			// details by that id. Both steps throw NoDataFoundException for an unknown name.
			scheduledJob = new ScheduledJobVO();
			scheduledJob.setName(scheduleName);
			int scheduledJobId = SchedulerAPI.getScheduledJobId(userSession,
					scheduledJob);
			scheduledJob.setId(scheduledJobId);
			scheduledJob = SchedulerAPI.getDetails(userSession, scheduledJob);

			// Permission is checked on the loaded job rather than the name, so the check sees the
			// job's real domain and settings.
			boolean isAllowed = AuthorizationAPI.isSchedulerActionAllowed(
					IAMAction.SCHEDULES_EXECUTE,
					new AuthorizationContext(principal.getId()), scheduledJob);

			if (!isAllowed) {
				throw new CommandAuthorizationException();
			}

			// Domain access is a separate check from the execute permission. Both must pass before
			// the job may be submitted.
			if (!DomainAPI.isAccessToDomainAllowed(principal.getId(),
					scheduledJob.getDomain().getId())) {
				String message = MessageFormat.format(
						getBundleString("error.domainAccessDenied"),
						scheduledJob.getName());
				throw new CommandValidationException(message);
			}

		} catch (NoDataFoundException e) {
			String message = MessageFormat.format(
					getBundleString("error.notFound"), scheduleName);
			throw new CommandAuthorizationException(message, e);
		} catch (CommandValidationException e) {
			throw e;
		} catch (CommandAuthorizationException e) {
			throw e;
		} catch (Exception e) {
			throw new CommandValidationException(e);
		}

	}

	/**
	 * Processes the request and returns a response based on the attributes and
	 * sub nodes set in this object. This is a mandatory method that has to be
	 * implemented by the <code>ExternalActionInterface</code> interface.
	 * 
	 * @param principal
	 *            contains principal information.
	 * @param userSession
	 *            user session object associated to this request.
	 * @exception Throwable
	 *                if any exception occurs proceesing this request.
	 */
	@Override
	public String execute(DefaultPrincipal principal, UserSession userSession)
			throws Throwable {

		long jobId = 0;
		try {

			jobId = com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(scheduledJob);
			// A return of -1 means the runtime refused the job. This is turned into an exception
			// so the caller never gets a success message with a bad id.
			if (jobId == -1) {
				String message = MessageFormat.format(
						getBundleString("info.jobNotSubmitted"), scheduleName);
				throw new Exception(message);
			}

			// The success message gets the name from the request and the id of the submitted job.
			String message = MessageFormat.format(
					getBundleString("info.jobSubmitted"), scheduleName,
					String.valueOf(jobId));
			return message;

		} catch (NoDataFoundException e) {
			String message = MessageFormat.format(
					getBundleString("error.notFound"), scheduleName);
			throw new ExecutionException(message, e);
		} catch (CommandValidationException e) {
			throw e;
		} catch (Exception e) {
			throw new ExecutionException(e);
		}
	}

	/**
	 * Sets the value of sub element scheduleName
	 * 
	 * @param scheduleName
	 *            String
	 */
	public void setScheduleNameElement(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	/**
	 * gets the value of sub element scheduleName
	 * 
	 * @return String
	 */
	public String getScheduleNameElement() {
		return scheduleName;
	}

	/**
	 * Returns the response properties specific for the command.
	 * 
	 * @return the property map.
	 */
	@Override
	public Map<String, String> getResponseProperties() {
		return new HashMap<String, String>();
	}

	/**
	 * Returns the command definition for this command action.
	 * 
	 * @return the command definition isntance.
	 */
	@Override
	public CommandDefinition getCommandDefinition() {

		return commandDefinition;
	}

	/**
	 * Must return the xml element tag name for this object.
	 * <p>
	 * Example:
	 * 
	 * <pre>
	 * public class AccountList extends AbstractXMLBean implements CollectionInterface
	 * {
	 * 	List list = null;
	 * 	...
	 * 	&lt;list&gt;
	 * 		&lt;Account&gt;...&lt;/Account&gt;
	 * 		&lt;Account&gt;...&lt;/Account&gt;
	 * 		.
	 * 		.
	 * 		.
	 * 	&lt;/list&gt;
	 *  ...
	 *
	 *   public String getTagName()
	 *   {
	 *      return(Account.TAG);
	 *   }
	 * }
	 * </pre>
	 * 
	 * @return a non-empty String.
	 */
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * The message bundle is reloaded on each call with the system log locale, so a locale change
	 * in the settings applies to later messages.
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle
				.getBundle(
						"com.evtenia.dpa.commandcenter.action.RunScheduleActionMessages",
						DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);

	}

}
