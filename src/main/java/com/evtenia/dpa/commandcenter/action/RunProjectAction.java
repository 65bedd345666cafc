/*
 * Runs a project immediately or submits it to a job queue as a command-center command. The
 * constructor defines seven parameters, and the Element setters plus addVariable and
 * createVariablesElement fill the fields from the request. validate resolves the domain, checks
 * that priority is between 1 and 10, sets a default mode, checks the project's existence and
 * execute permissions, resolves a queue id and limits the job name length. execute uses those
 * checked fields to either run the project in interactive mode or submit it in batch mode, and
 * stores the job id that getResponseProperties reports.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.RunProjectVariableCodec;
import com.evtenia.dpa.commandcenter.codec.RunProjectVariableListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class RunProjectAction extends AbstractXMLBean implements
		ExternalActionInterface {
	private static final String TAG_NAME = "command";

	private String project;
	private String mode;
	/**
	 * The default priority, which passes the 1 to 10 range check in validate.
	 */
	private int priority = 5;
	/**
	 * Stays null unless a variable element is created or added; a null list gives empty job data.
	 */
	private RunProjectVariableListCodec variables;
	private String jobQueue = null;
	/**
	 * Stays 0 unless validate resolves a named queue; batch submission passes it on as it is.
	 */
	private int jobQueueId = 0;
	private String jobName = null;
	private CommandDefinition commandDefinition;
	/**
	 * Assigned by execute and reported by getResponseProperties; it reads 0 before a run.
	 */
	private long jobId;
	private String domain = null;
	/**
	 * Resolved in validate and used by execute, so execute needs validate to have run first.
	 */
	private DomainVO domainVO = null;

	public RunProjectAction() {
		List parameters = new ArrayList();

		// Only project gets true as the second argument; mode, priority, queue, job name,
		// variables and domain may all be omitted.
		parameters.add(new CommandParameter("project", true,
				CommandParameterType.STRING, getBundleString("description.runproject.project")));
		parameters.add(new CommandParameter("mode", false,
				CommandParameterType.STRING, getBundleString("description.runproject.mode")));
		parameters.add(new CommandParameter("priority", false,
				CommandParameterType.INTEGER, getBundleString("description.runproject.priority")));
		parameters.add(new CommandParameter("jobQueue", false,
				CommandParameterType.STRING, getBundleString("description.runproject.jobqueue")));
		parameters.add(new CommandParameter("jobName", false,
				CommandParameterType.STRING, getBundleString("description.runproject.jobname")));
		parameters.add(new CommandParameter("variables", false,
				CommandParameterType.MAP, getBundleString("description.runproject.variables")));
		parameters.add(new CommandParameter("domain", false,
				CommandParameterType.STRING, getBundleString("description.runproject.domain")));
		commandDefinition = new CommandDefinition("runProject",
				getBundleString("description.runproject"), parameters);
	}

	@Override
	public void validate(DefaultPrincipal user, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		String message;

		// validate domain name, if any
		domainVO = CommandCenterUtilities.validateDomain(user, domain, MessageFormat.format(getBundleString("error.domainAccessDenied"), user.getName()));

		try {
			if (StringUtilities.isEmpty(project))
				throw new CommandValidationException(getBundleString("error.projectLocationRequired"));

			// The range is 1 to 10 inclusive: 11 fails the maximum check, 0 fails the minimum
			// check, and the default 5 passes.
			if (priority > 10) {
				message = MessageFormat.format(getBundleString("error.priorityOverMax"), 10);
				throw new CommandValidationException(message);
			}

			if (priority < 1) {
				message = MessageFormat.format(getBundleString("error.priorityUnderMin"), 1);
				throw new CommandValidationException(message);
			}

			// An empty or missing mode becomes "interactive". Other values are matched ignoring
			// case and kept as given, so later code also compares ignoring case.
			if (mode != null && !mode.equals("")) {
				if (!mode.equalsIgnoreCase("interactive")
						&& !mode.equalsIgnoreCase("batch"))
					throw new CommandValidationException(getBundleString("error.invalidMode"));
			} else
				mode = "interactive";

			if (project == null
					|| project.equals(""))
				throw new CommandValidationException(getBundleString("error.projectLocationRequired"));

			try {
				// needed to perform some fast check
				ProjectLocation pLocation = new ProjectLocation(project,
						domainVO);
				// The project is looked up under the root category of the domain resolved above.
				ProjectVO projectVo = ProjectAPI.getDetails(session, project,
						domainVO.getRootCategory());

				AuthorizationContext ac = new AuthorizationContext(user
						.getId());
				// Both the project-level execute permission and the domain-level category execute
				// permission are required.
				if (!AuthorizationAPI.isProjectActionAllowed(
						IAMAction.PROJECTS_EXECUTE, ac, projectVo)
						|| !AuthorizationAPI.isActionAllowedInDomain(
								IAMAction.PROJECTCATEGORIES_EXECUTE, projectVo
										.getDomain(), ac))
					throw new CommandAuthorizationException();

				// The file check comes after the permission checks, so callers without permission
				// get an authorization error even when the file is missing.
				if (!pLocation.getFile().exists())
					throw new CommandValidationException(MessageFormat.format(
            getBundleString("error.projectNotOnDisk"), project));
			} catch (IllegalArgumentException e) {
				throw new CommandValidationException(
						getBundleString("error.invalidProjectLocation"), e);
			} catch (NoDataFoundException e) {
				// A project missing from the data store is reported as an authorization error that
				// names the project.
				throw new CommandAuthorizationException(MessageFormat.format(getBundleString("error.noProjectFound"), project), e);
			} catch (DAOException e) {
				throw new CommandValidationException(getBundleString("error.unknown"), e);
			}
		} catch (NumberFormatException e) {
			// Any NumberFormatException from the checks inside the outer try becomes the
			// numeric-priority message.
			throw new CommandValidationException(getBundleString("error.priorityMustBeNumeric"));
		}

		if (!StringUtilities.isEmpty(jobQueue)) {
			// A queue can only be combined with batch mode. Mode was given a default above, so it
			// is not null here; for example, mode "Interactive" with any queue fails.
			if (mode.equalsIgnoreCase("interactive")) {
				throw new CommandValidationException(getBundleString("error.jobqueue.invalidcombo"));
			}

			try {
				// Any failure while finding the queue, not only a missing one, is reported as
				// queue-not-found.
				jobQueueId = JobQueueAPI.findQueue(session, jobQueue).getId();
			} catch (Exception e) {
				message = MessageFormat.format(getBundleString("error.jobqueue.notfound"), jobQueue);
				throw new CommandValidationException(message);
			}
		}

		// Names up to 50 characters pass; a 51-character name fails.
		if (!StringUtilities.isEmpty(jobName)
				&& jobName.length() > 50) {
			message = MessageFormat.format(getBundleString("error.jobname.length"), jobName);
			throw new CommandValidationException(message);
		}

	}

	@Override
	public String execute(DefaultPrincipal user, UserSession session)
			throws Throwable {
		// The run is done with the caller's own name, password and encrypted secret key.
		RunUserInfo userInfo = new RunUserInfo(user.getName(), user
				.getPassword(), user.getEncryptedSecretKey(), true);
		com.evtenia.ga.projects.runtime.Runtime runtime = com.evtenia.ga.projects.runtime.Runtime.getInstance();

		// Interactive mode waits for the job through executeProject and returns the finished
		// message; every other mode goes through the batch branch.
		if ("interactive".equalsIgnoreCase(mode)) {
			try {
				jobId = runtime.executeProject(project, userInfo, domainVO,
						priority, priority, getJobData(variables), jobName,
						SubmitSourceType.GACMD, user.getId(), -1, user.getName());
				return MessageFormat.format(getBundleString("info.jobFinished"), project);
			} catch (JobFailedException e) {
				// A job failure is passed up unchanged, so the caller sees the original
				// JobFailedException.
				throw e;
			}
		} else {
			// Batch mode uses the resolved queue id (0 when no queue was named) and the same
			// priority value for both priority arguments.
			jobId = runtime.submitProject(new ProjectLocation(project, domainVO),
					userInfo, jobQueueId, priority, priority, getJobData(variables),
					jobName, SubmitSourceType.GACMD, user.getId(), -1,
					user.getName());

			// A job id of -1 means the submission was not accepted; it is turned into a plain
			// Exception with the not-submitted message.
			if (jobId == -1L) {
				String message = MessageFormat.format(getBundleString("info.jobNotSubmitted"), project);
				throw new Exception(message);
			}

			return MessageFormat.format(getBundleString("info.jobSubmitted"), project);
		}
	}

	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	/**
	 * Copies each variable's name and value into a new JobData in list order; a null list gives an
	 * empty JobData.
	 */
	private JobData getJobData(RunProjectVariableListCodec variables) {
		JobData jobData = new JobData();

		if (variables != null) {
			for (RunProjectVariableCodec variable : variables.getVariables()) {
				jobData.add(variable.getNameElement(), variable
						.getValueElement());
			}
		}

		return jobData;
	}

	public String getProjectElement() {
		return project;
	}

	public void setProjectElement(String v) {
		project = v;
	}

	public String getModeElement() {
		return mode;
	}

	public void setModeElement(String v) {
		mode = v;
	}

	public String getJobQueueElement() {
		return jobQueue;
	}

	public void setJobQueueElement(String v) {
		jobQueue = v;
	}

	public String getJobNameElement() {
		return jobName;
	}

	public void setJobNameElement(String v) {
		jobName = v;
	}

	public String getPriorityElement() {
		// Returns the current priority as text, for example "5" by default.
		return String.valueOf(priority);
	}

	public void setPriorityElement(int p) {
		// Stores the value without a range check; validate enforces 1 to 10 later.
		priority = p;
	}

	public String getDomainElement() {
		return domain;
	}

	public void setDomainElement(String v) {
		domain = v;
	}

	public RunProjectVariableListCodec createVariablesElement() {
		// Replaces any existing list and, unlike addVariable, does not add it to children.
		variables = new RunProjectVariableListCodec();
		return variables;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public void addVariable(RunProjectVariableCodec variable) {
		// Creates the list on the first call and adds it to the inherited children only then, so
		// later calls add to that same list.
		if (variables == null) {
			variables = new RunProjectVariableListCodec();
			children.add(variables);
		}

		variables.add(variable);
	}

	protected static String getBundleString(String key) {
		// The bundle is looked up again on every call in the system log locale; a missing key
		// throws MissingResourceException.
		ResourceBundle rb = ResourceBundle.getBundle(
				"com.evtenia.dpa.commandcenter.action.RunProjectActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale());
		return rb.getString(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.evtenia.dpa.commandcenter.action.ExternalActionInterface#getResponseProperties
	 * ()
	 */
	@Override
	public Map<String, String> getResponseProperties() {
		Map<String, String> props = new HashMap<String, String>();

		// Reports the job id as text; it is "0" if execute has not assigned one.
		props.put("jobId", String.valueOf(jobId));

		return props;
	}
}
