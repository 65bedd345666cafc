package com.evtenia.ga.projects.tasks.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.runtime.AgentGroupJobListener;
import com.evtenia.ga.projects.runtime.CallAgentProjectResponse;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.projects.tasks.callproject.Mode;
import com.evtenia.ga.projects.tasks.callproject.VariableElement;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.gaclient.RunMode;
import com.evtenia.projects.context.ProjectAPIUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Task that submits a project to an agent group and assigns the job counts to output variables.
 *
 */

public class CallAgentGroupProjectTask extends Task implements AgentGroupJobListener
{
	/**
	 * Fixed so that serialized tasks stay compatible when this class changes.
	 */
	private static final long serialVersionUID=-5955069941697433497L;

    /** The XML tag for this task */

	public static final String TAG_NAME="callAgentGroupProject";

	/** The friendly (non-internationalized) name of this task */

	public static final String FRIENDLY_NAME="Call Agent Group Project";

	/** The name of the attribute for the agent group name */

	public static final String ATTR_AGENT_GROUP="agentGroup";

	/** The name of the attribute for the project */

	public static final String ATTR_PROJECT="project";

	/** The name of the attribute for the mode of execution */

	public static final String ATTR_MODE="mode";

	/** The name of the attribute for the job name */

	public static final String ATTR_JOB_NAME="jobName";

	/** The name of the attribute for the queue priority of the project */

	public static final String ATTR_QUEUE_PRIORITY="queuePriority";

	/** The name of the attribute for the run priority of the project */

	public static final String ATTR_RUN_PRIORITY="runPriority";

	/** The name of the attribute for the output variable that will hold the execution id */

	public static final String ATTR_GROUP_EXECUTION_ID_OUTPUT_VARIABLE="groupExecutionIdOutputVariable";

	/** The name of the task attribute to set the output variable for the total jobs. */

	public static final String ATTR_TOAL_JOBS_OUTPUT_VARIABLE="totalJobsOutputVariable";

	/** The name of the task attribute to set the output variable for the number of successful jobs. */

	public static final String ATTR_SUCCESSFUL_JOBS_OUTPUT_VARIABLE="successfulJobsOutputVariable";

	/** The name of the task attribute to set the output variable for the number of failed jobs. */

	public static final String ATTR_FAILED_JOBS_OUTPUT_VARIABLE="failedJobsOutputVariable";

	private String agentGroupAttribute=null;
	private String projectAttribute=null;
	private String modeAttribute=null;
	private String jobNameAttribute=null;
	private String queuePriorityAttribute=null;
	private String runPriorityAttribute=null;
	private String groupExecutionIdOutputVariableAttribute=null;
	private String totalJobsOutputVariableAttribute=null;
	private String successfulJobsOutputVariableAttribute=null;
	private String failedJobsOutputVariableAttribute=null;

	private String agentGroup=null;
	private String projectPath=null;
	private RunMode mode=null;
	private String jobName=null;
	/**
	 * The values 0 here are replaced in the constructor. Both priorities default to 5, inside the
	 * allowed range of 1 to 10.
	 */
	private int queuePriority=0;
	private int runPriority=0;

	/**
	 * Stays null until the first variable element is created. Every reader checks for null or
	 * empty.
	 */
	private List<VariableElement> variableElements=null;

	/**
	 * Creates a new CallAgentGroupProjectTask object.
	 *
	 * @param parent
	 *            the parent for this task. Must not be null.
	 */

	public CallAgentGroupProjectTask(TaskContainer parent)
	{
		super(parent);
		label=CallAgentGroupProjectTask.FRIENDLY_NAME;
		// With no mode attribute, the job runs interactively with priority 5 for both queue and
		// run.
		mode=RunMode.INTERACTIVE;
		queuePriority=5;
		runPriority=5;
	}

	/**
	 * Executes the task.
	 *
	 * @throws ExecutionException
	 *             if the task runtime error.
	 */

	public void execute() throws ExecutionException
	{
		// A task that should not run returns before logging or validating anything.
		if (!shouldRun())
			return;
		if (logLevel.compareTo(LogLevel.NORMAL)>=0)
			fireInfo(this,ProjectMessages.getTaskStartedMessage(this));
		// Attribute strings are resolved into typed fields here, at run time, so variable
		// references are read with current values. This must come before loadAgentGroup and
		// submitProject, which read those fields.
		internalValidate();
		try
		{
			Job job=(Job)project.getJob();
			UserVO userVO=job.getUserVO();
			RunUserInfo ri=job.getRunUserInfo();
			AgentConsoleSession session=new AgentConsoleSession(
					loadAgentGroup(),userVO.getId());
			DomainVO vo=DomainAPI.getDomain(ProjectContext.getInstance().
					getDomainContext(getProject()).getId());
			ProjectLocation location=new ProjectLocation(projectPath,vo);
			// RunMode from the attribute is mapped onto the JobRunMode that submitProject expects.
			// Any mode other than BATCH stays INTERACTIVE.
			JobRunMode brm=JobRunMode.INTERACTIVE;
			if (mode==RunMode.BATCH)
				brm=JobRunMode.BATCH;
			// This task is passed as the AgentGroupJobListener, so logAgentProjectSubmit is called
			// back for each agent submission.
			CallAgentProjectResponse response=com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(
					location,ri,queuePriority,runPriority,
					getJobData(variableElements),jobName,
					job.getSubmitSource(),job.getSubmitSourceId(),
					job.getSubmitSourceAltId(),job.getSubmitSourceName(),
					session.getRootCategory().getId(),0,
					session.getAgentGroupId(),brm,this);
			// A failure inside the response is rethrown here, so no output variables are set and
			// no finished event fires.
			if (response.getException()!=null)
				throw response.getException();
			if (logLevel.compareTo(LogLevel.NORMAL)>=0)
			{
				String key=null;
				if (brm==JobRunMode.INTERACTIVE)
					key="info.execute.group.interactive";
				else
					key="info.execute.group.batch";
				fireInfo(this,MessageFormat.format(
						CallAgentProjectTaskMessages.getSystemString(key),
						projectPath,response.getSuccessfulJobs(),
						response.getTotalJobs()));
			}
			// Output variables are set only after a submission without error, and before the
			// finished event, so listeners see the counts.
			assignOutputVariables(response);
			if (logLevel.compareTo(LogLevel.NORMAL)>=0)
				fireInfo(this,ProjectMessages.getTaskFinishedMessage(this));
			fireExecutionFinished(new ExecutionEvent(this));
		}
		catch (JobFailedException | DAOException e)
		{
			// Only JobFailedException and DAOException are wrapped here. ExecutionException from
			// validation or lookup passes through unchanged.
			throw ProjectUtilities.getExecutionException(this,e);
		}
	}

	/**
	 * Validates the task. The validation performed is:
	 * <ul>
	 * <li>Attributes are valid;
	 * <li>Unique variable names.
	 * </ul>
	 *
	 * @throws ValidationException
	 *             if the data is invalid.
	 */

	public void validate() throws ValidationException
	{
		List<Message> msgs=new ArrayList<Message>();
		try
		{
			// The attribute errors are collected rather than thrown, so duplicate-name errors can
			// be reported in the same exception.
			validateAttributes();
		}
		catch (ValidationException e)
		{
			msgs.addAll(e.getMessages());
		}
		ensureUniqueVariableNames(msgs);
		if (!msgs.isEmpty())
			throw new ValidationException(msgs);
	}

	/**
	 * Validates the task attributes. The validation performed is:
	 * <ul>
	 * <li>Required attributes are present;
	 * <li>Required Numeric attributes contain valid values;
	 * <li>Identifier attributes contain valid identifiers.
	 * </ul>
	 *
	 * @throws ValidationException
	 *             if the data is invalid.
	 */

	public void validateAttributes() throws ValidationException
	{
		List<Message> msgs=new ArrayList<Message>();
		try
		{
			// The base class errors are merged with this task's errors, so every problem is
			// reported at once.
			super.validateAttributes();
		}
		catch (ValidationException e)

		{
			msgs.addAll(e.getMessages());
		}
		ProjectAPIUtilities projectUtilities=ProjectContext.getInstance().getProjectUtilities();
		projectUtilities.validateString(this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.ATTR_AGENT_GROUP,
				agentGroupAttribute,true,false,msgs);
		projectUtilities.validateString(this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.ATTR_PROJECT,
				projectAttribute,true,false,msgs);
		projectUtilities.validateEnum(this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.ATTR_MODE,
				modeAttribute,false,Mode.class,msgs);
		projectUtilities.validateString(this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.ATTR_JOB_NAME,
				jobNameAttribute,false,false,msgs);
		// Both priorities must be whole numbers from 1 to 10 when given. They are optional and
		// default to 5.
		projectUtilities.validateIntRange(this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.ATTR_QUEUE_PRIORITY,
				queuePriorityAttribute,false,1,10,msgs);
		projectUtilities.validateIntRange(this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.ATTR_RUN_PRIORITY,
				runPriorityAttribute,false,1,10,msgs);
		projectUtilities.validateIdentifier(this,this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.
				ATTR_GROUP_EXECUTION_ID_OUTPUT_VARIABLE,
				groupExecutionIdOutputVariableAttribute,false,msgs);
		projectUtilities.validateIdentifier(this,this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.ATTR_TOAL_JOBS_OUTPUT_VARIABLE,
				totalJobsOutputVariableAttribute,false,msgs);
		projectUtilities.validateIdentifier(this,this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.
				ATTR_SUCCESSFUL_JOBS_OUTPUT_VARIABLE,
				successfulJobsOutputVariableAttribute,false,msgs);
		projectUtilities.validateIdentifier(this,this,CallAgentGroupProjectTask.
				TAG_NAME,CallAgentGroupProjectTask.
				ATTR_FAILED_JOBS_OUTPUT_VARIABLE,
				failedJobsOutputVariableAttribute,false,msgs);
		if (msgs.size()>0)
			throw new ValidationException(msgs);
	}

	/**
	 * This is the run time counterpart of validateAttributes. It throws ExecutionException at the
	 * first bad value and stores the typed results in the fields.
	 */
	private void internalValidate() throws ExecutionException
	{
		ProjectAPIUtilities projectUtilities=ProjectContext.getInstance().getProjectUtilities();
		agentGroup=projectUtilities.internalValidateString(
				this,CallAgentGroupProjectTask.TAG_NAME,
				CallAgentGroupProjectTask.ATTR_AGENT_GROUP,agentGroupAttribute,false);
		projectPath=projectUtilities.internalValidateString(
				this,CallAgentGroupProjectTask.TAG_NAME,
				CallAgentGroupProjectTask.ATTR_PROJECT,projectAttribute,false);
		// Optional attributes that are absent leave the defaults from the constructor in place.
		if (modeAttribute!=null)
			mode=projectUtilities.internalValidateEnum(
					this,CallAgentGroupProjectTask.TAG_NAME,CallAgentGroupProjectTask.
					ATTR_MODE,modeAttribute,RunMode.class);
		if (jobNameAttribute!=null)
			jobName=projectUtilities.internalValidateString(this,
					CallAgentGroupProjectTask.TAG_NAME,
					CallAgentGroupProjectTask.ATTR_JOB_NAME,jobNameAttribute,false);
		if (queuePriorityAttribute!=null)
			queuePriority=projectUtilities.internalValidateIntRange(
					this,CallAgentGroupProjectTask.TAG_NAME,CallAgentGroupProjectTask.
					ATTR_QUEUE_PRIORITY,queuePriorityAttribute,1,10);
		if (runPriorityAttribute!=null)
			runPriority=projectUtilities.internalValidateIntRange(
					this,CallAgentGroupProjectTask.TAG_NAME,CallAgentGroupProjectTask.
					ATTR_RUN_PRIORITY,runPriorityAttribute,1,10);
		if (variableElements!=null)
			for (VariableElement ve:variableElements)
				ve.internalValidate();
	}

	/**
	 * Adds one message for each repeated name, so a name used three times yields two messages.
	 * Empty names are skipped and never count as duplicates.
	 */
	private void ensureUniqueVariableNames(List<Message> msgs)
	{
		if (variableElements==null || variableElements.isEmpty())
			return;
		Set<String> set=new HashSet<String>(variableElements.size());
		for (VariableElement ve:variableElements)
		{
			String name=ve.getName();
			if (StringUtilities.isEmpty(name))
				continue;
			if (!set.add(name))
			{
				String msg=MessageFormat.format(
						CallAgentProjectTaskMessages.getSystemString(
								"error.duplicateVariable"),label,name,CallAgentGroupProjectTask.TAG_NAME);
				msgs.add(new Message(msg));
			}
		}
	}

	/**
	 * Creates a VariableElement object to be processed when the agent group project starts.
	 *
	 * @return a VariableElement object to be processed.
	 */

	public VariableElement createVariableElement()
	{
		// The list is created lazily with capacity 1, since most tasks have few variables.
		VariableElement child=new VariableElement(this);
		if (variableElements==null)
			variableElements=new ArrayList<VariableElement>(1);
		variableElements.add(child);
		return child;
	}

	/**
	 * Removes the given VariableElement from this element.
	 *
	 * @param ce
	 *            VariableElement to be removed.
	 */

	public void removeVariableElement(VariableElement ce)
	{
		// This assumes createVariableElement was called first. Otherwise the list is still null.
		variableElements.remove(ce);
	}

	//Method declared on Task.

	/**
	 * Returns the tag name for this task.
	 *
	 * @return The tag name for this task.
	 */

	public String getTagName()
	{
		return CallAgentGroupProjectTask.TAG_NAME;
	}

	/**
	 * Builds the job data in list order. A null list gives an empty JobData.
	 */
	private JobData getJobData(List<VariableElement> list)
	{
		JobData data=new JobData();
		if (list!=null)
			for (VariableElement e:list)
				data.add(e.getName(),e.getValue());
		return data;
	}

	private AgentGroupVO loadAgentGroup() throws ExecutionException
	{
		try
		{
			// The group is looked up in this project's domain by the name resolved in
			// internalValidate.
			return AgentGroupAPI.find(agentGroup,
					getProject().getDomainContext().getId(),
					false,false,false);
		}
		catch (NoDataFoundException e)
		{
			// The message shows the raw attribute text, not the resolved name, so the user sees
			// what they typed.
			String msg=MessageFormat.format(
					CallAgentProjectTaskMessages.getSystemString(
							"error.agentGroupNotFound"),label,
					agentGroupAttribute);
			throw new ExecutionException(msg,e);
		}
		catch (DAOException e)
		{
			throw new ExecutionException(e);
		}
	}

	/**
	 * Assigns the output variables to the project.
	 *
	 * @param response
	 *            the response of the submitted (and awaited) project.
	 */

	public void assignOutputVariables(CallAgentProjectResponse response)
	{
		// Each output variable is optional. An empty or null name skips it, and an existing
		// variable of that name is overwritten. The execution id is stored as a String, while the
		// counts are passed as returned.
		if (!StringUtilities.isEmpty(groupExecutionIdOutputVariableAttribute))
			project.createOrReplaceVariable(groupExecutionIdOutputVariableAttribute,
					String.valueOf(response.getExecutionId()));
		if (!StringUtilities.isEmpty(totalJobsOutputVariableAttribute))
			project.createOrReplaceVariable(totalJobsOutputVariableAttribute,
					response.getTotalJobs());
		if (!StringUtilities.isEmpty(successfulJobsOutputVariableAttribute))
			project.createOrReplaceVariable(successfulJobsOutputVariableAttribute,
					response.getSuccessfulJobs());
		if (!StringUtilities.isEmpty(failedJobsOutputVariableAttribute))
			project.createOrReplaceVariable(failedJobsOutputVariableAttribute,
					response.getFailedJobs());
	}

	/**
	 * @return the agentGroupAttribute
	 */

	public String getAgentGroupAttribute()
	{
		return agentGroupAttribute;
	}

	/**
	 *
	 * @param agentGroupAttribute - the agent group
	 */

	public void setAgentGroupAttribute(String agentGroupAttribute)
	{
		this.agentGroupAttribute=agentGroupAttribute;
	}

	/**
	 * @return the projectAttribute
	 */

	public String getProjectAttribute()
	{
		return projectAttribute;
	}

	/**
	 * @param projectAttribute - the project
	 */

	public void setProjectAttribute(String projectAttribute)
	{
		this.projectAttribute=projectAttribute;
	}

	/**
	 * @return the modeAttribute
	 */

	public String getModeAttribute()
	{
		return modeAttribute;
	}

	/**
	 * @param modeAttribute the mode to set
	 */

	public void setModeAttribute(String modeAttribute)
	{
		this.modeAttribute=modeAttribute;
	}

	/**
	 * @return the jobNameAttribute
	 */

	public String getJobNameAttribute()
	{
		return jobNameAttribute;
	}

	/**
	 * @param jobNameAttribute the jobName to set
	 */

	public void setJobNameAttribute(String jobNameAttribute)
	{
		this.jobNameAttribute=jobNameAttribute;
	}

	/**
	 * @return the queuePriorityAttribute
	 */

	public String getQueuePriorityAttribute()
	{
		return queuePriorityAttribute;
	}

	/**
	 * @param queuePriorityAttribute the queuePriority to set
	 */

	public void setQueuePriorityAttribute(String queuePriorityAttribute)
	{
		this.queuePriorityAttribute=queuePriorityAttribute;
	}

	/**
	 * @return the runPriorityAttribute
	 */

	public String getRunPriorityAttribute()
	{
		return runPriorityAttribute;
	}

	/**
	 * @param runPriorityAttribute the runPriority to set
	 */

	public void setRunPriorityAttribute(String runPriorityAttribute)
	{
		this.runPriorityAttribute=runPriorityAttribute;
	}

	/**
	 * @return the groupExecutionIdOutputVariableAttribute
	 */

	public String getGroupExecutionIdOutputVariableAttribute()
	{
		return groupExecutionIdOutputVariableAttribute;
	}

	/**
	 * @param groupExecutionIdOutputVariableAttribute the groupExecutionIdOutputVariable to set
	 */

	public void setGroupExecutionIdOutputVariableAttribute(
			String groupExecutionIdOutputVariableAttribute)
	{
		this.groupExecutionIdOutputVariableAttribute=groupExecutionIdOutputVariableAttribute;
	}

	/**
	 * @return the totalJobsOutputVariableAttribute
	 */

	public String getTotalJobsOutputVariableAttribute()
	{
		return totalJobsOutputVariableAttribute;
	}

	/**
	 * Sets the name of the task attribute that will hold the number of jobs submitted.
	 */

	public void setTotalJobsOutputVariableAttribute(String totalJobsOutputVariableAttribute)
	{
		this.totalJobsOutputVariableAttribute=totalJobsOutputVariableAttribute;
	}

	/**
	 * Returns the name of the task attribute that will hold the number of successful jobs.
	 */

	public String getSuccessfulJobsOutputVariableAttribute()
	{
		return successfulJobsOutputVariableAttribute;
	}

	/**
	 * Sets the name of the task attribute that will hold the number of successful jobs.
	 */

	public void setSuccessfulJobsOutputVariableAttribute(String successfulJobsOutputVariableAttribute)
	{
		this.successfulJobsOutputVariableAttribute=successfulJobsOutputVariableAttribute;
	}

	/**
	 * Returns the name of the task attribute that will hold the number of failed jobs.
	 */

	public String getFailedJobsOutputVariableAttribute()
	{
		return failedJobsOutputVariableAttribute;
	}

	/**
	 * Sets the name of the task attribute that will hold the number of failed jobs.
	 */

	public void setFailedJobsOutputVariableAttribute(String failedJobsOutputVariableAttribute)
	{
		this.failedJobsOutputVariableAttribute=failedJobsOutputVariableAttribute;
	}

	public String getVendor()
	{
		return ProjectContext.getInstance().getProductVendor();
	}

	public String getVersion()
	{
		return "1.0"; //$NON-NLS-1$
	}

	public void cleanUp()
	{

	}

	public ProductFeature getProductFeature()
	{
		return ProductFeature.BASE_TASK;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evtenia.ga.projects.Task#isAgentComponent()
	 */

	public boolean isAgentComponent()
	{
		//Not a agent component.
		return false;
	}

	/**
	 * Returns the String to display for this definition. This string may vary
	 * each time the element's setter methods are invoked, so its not to be used
	 * in implementation calculation (like equals,hash,etc).
	 *
	 * @return The String to display.
	 */

	public String getDisplayString()
	{
		return label;
	}

	//Method declared on Task.

	/**
	 * Returns the friendly name for this task.
	 *
	 * @return The friendly name for this task.
	 */

	public String getFriendlyName()
	{
		return CallAgentGroupProjectTask.FRIENDLY_NAME;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.evtenia.ga.projects.runtime.AgentGroupJobListener#
	 * logAgentProjectSubmit(long, java.lang.String)
	 */

	public void logAgentProjectSubmit(long id,String host)
	{
		// Per-agent submission lines appear only at VERBOSE level or higher, since a group can fan
		// out to many agents.
		if (logLevel.compareTo(LogLevel.VERBOSE)>=0)
			fireDebug(this,MessageFormat.format(
					CallAgentProjectTaskMessages.getSystemString(
							"info.agentProjectSubmit"),host,String.valueOf(id))); //$NON-NLS-1$
	}
}
