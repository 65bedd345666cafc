package com.evtenia.dpa.services.triggers.action;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.data.db.job.JobData;

import java.util.ArrayList;
import java.util.List;

/**
 * What the trigger actions that run a project share: the project, the user and password to run
 * it as, the run mode ("interactive" waits for the job, "batch" queues it), the priority (1 to
 * 10), job queue and job name, and the variables passed to the project.
 */
abstract class AbstractCallProjectAction extends Action
{
	private static final long serialVersionUID = 1L;

	static final String MODE_INTERACTIVE = "interactive";
	static final String MODE_BATCH = "batch";

	private static final String ATTR_MODE = "mode";
	private static final String ATTR_PRIORITY = "priority";
	private static final String ATTR_JOB_QUEUE_NAME = "jobQueueName";
	private static final String ATTR_JOB_NAME = "jobName";

	protected String projectAttribute = null;
	protected String userAttribute = null;
	protected String passwordAttribute = null;
	protected String passwordIsEncryptedAttribute = null;
	protected String modeAttribute = null;
	protected String priorityAttribute = null;
	protected String jobQueueNameAttribute = null;
	protected String jobNameAttribute = null;

	protected List<CallProjectVariable> variables = null;

	/**
	 * Defaults kept when the matching attribute is absent: such a trigger queues its job in batch
	 * mode at priority 5.
	 */
	protected String mode = MODE_BATCH;
	protected int priority = 5;
	protected String jobQueueName = null;
	protected String jobName = null;

	AbstractCallProjectAction(int domainId)
	{
		super(null, domainId);
	}

	public String getProjectAttribute()
	{
		return projectAttribute;
	}

	public void setProjectAttribute(String projectAttribute)
	{
		this.projectAttribute = projectAttribute;
	}

	public String getUserAttribute()
	{
		return userAttribute;
	}

	public void setUserAttribute(String userAttribute)
	{
		this.userAttribute = userAttribute;
	}

	public String getPasswordAttribute()
	{
		return passwordAttribute;
	}

	public void setPasswordAttribute(String passwordAttribute)
	{
		this.passwordAttribute = passwordAttribute;
	}

	/**
	 * "true" when the password attribute holds an encrypted password.
	 */
	public String getPasswordIsEncryptedAttribute()
	{
		return passwordIsEncryptedAttribute;
	}

	public void setPasswordIsEncryptedAttribute(String passwordIsEncryptedAttribute)
	{
		this.passwordIsEncryptedAttribute = passwordIsEncryptedAttribute;
	}

	public String getModeAttribute()
	{
		return modeAttribute;
	}

	public void setModeAttribute(String modeAttribute)
	{
		this.modeAttribute = modeAttribute;
	}

	public String getPriorityAttribute()
	{
		return priorityAttribute;
	}

	public void setPriorityAttribute(String priorityAttribute)
	{
		this.priorityAttribute = priorityAttribute;
	}

	public String getJobQueueNameAttribute()
	{
		return jobQueueNameAttribute;
	}

	public void setJobQueueNameAttribute(String jobQueueNameAttribute)
	{
		this.jobQueueNameAttribute = jobQueueNameAttribute;
	}

	public String getJobNameAttribute()
	{
		return jobNameAttribute;
	}

	public void setJobNameAttribute(String jobNameAttribute)
	{
		this.jobNameAttribute = jobNameAttribute;
	}

	public List<CallProjectVariable> getVariables()
	{
		return variables;
	}

	/**
	 * A variable element of the action XML.
	 */
	public CallProjectVariable createVariableElement()
	{
		// Created on the first variable only, so an action without variable elements keeps
		// variables null; every loop over it checks for null first.
		if (variables == null)
			variables = new ArrayList<CallProjectVariable>(1);
		CallProjectVariable variable = new CallProjectVariable(this);
		variables.add(variable);
		// Kept in two places: in variables, which the run reads, and as a child component of this
		// action.
		addChild(variable);
		return variable;
	}

	public void addVariable(String name, String value)
	{
		CallProjectVariable variable = createVariableElement();
		variable.setNameAttribute(name);
		variable.setValueAttribute(value);
	}

	/**
	 * Checks the run options and the variables, adding every problem to the list.
	 */
	protected void validateRunOptions(List<Message> messages)
	{
		// Runs prepareAttribute over the four run options first, so the checks below and
		// internalValidateRunOptions both see the prepared values.
		prepareAttributes();
		// Case is ignored here as in execute, so "Batch" or "INTERACTIVE" pass; after resolution,
		// any value other than interactive takes the batch path.
		if (modeAttribute != null && !MODE_INTERACTIVE.equalsIgnoreCase(modeAttribute) && !MODE_BATCH.equalsIgnoreCase(modeAttribute))
			messages.add(TriggerMessages.getInvalidAttributeValueError("Run Mode", getTagName(), modeAttribute));
		TriggerUtilities.validateIntRange("Priority", priorityAttribute, false, 1, 10, messages);
		TriggerUtilities.validateString("Job Queue", jobQueueNameAttribute, false, false, messages);
		TriggerUtilities.validateString("Job Name", jobNameAttribute, false, false, messages);
		// Besides the string check, a job name longer than 50 characters is reported as an invalid
		// value.
		if (jobNameAttribute != null && jobNameAttribute.length() > 50)
			messages.add(TriggerMessages.getInvalidAttributeValueError("Job Name", getTagName(), jobNameAttribute));
		if (variables != null)
		{
			for (CallProjectVariable variable : variables)
			{
				// Each variable's errors are added to the list rather than thrown, so one call
				// reports the problems of every variable.
				try
				{
					variable.validate();
				}
				catch (ValidationException e)
				{
					messages.addAll(e.getMessages());
				}
			}
		}
	}

	/**
	 * Resolves the run options and variables against the event.
	 */
	protected void internalValidateRunOptions(BaseEvent event) throws ExecutionException
	{
		// Each option is resolved only when its attribute is set, else the field keeps its default
		// (batch, 5, null, null). Priority is checked against 1 to 10 again here, on the value
		// resolved against the event.
		if (modeAttribute != null)
			mode = TriggerUtilities.internalValidateString(this, event, ATTR_MODE, modeAttribute, false);
		if (priorityAttribute != null)
			priority = TriggerUtilities.internalValidateIntRange(this, event, ATTR_PRIORITY, priorityAttribute, 1, 10);
		if (jobQueueNameAttribute != null)
			jobQueueName = TriggerUtilities.internalValidateString(this, event, ATTR_JOB_QUEUE_NAME, jobQueueNameAttribute, false);
		if (jobNameAttribute != null)
			jobName = TriggerUtilities.internalValidateString(this, event, ATTR_JOB_NAME, jobNameAttribute, false);
		if (variables != null)
		{
			for (CallProjectVariable variable : variables)
				variable.internalValidate(event);
		}
	}

	/**
	 * The variables, as the job data the project gets.
	 */
	protected JobData getJobData()
	{
		// Built anew on each call from the names and values the variables last resolved, so it is
		// only meaningful after internalValidateRunOptions.
		JobData data = new JobData();
		if (variables != null)
		{
			for (CallProjectVariable variable : variables)
				data.add(variable.getName(), variable.getValue());
		}
		return data;
	}

	/**
	 * Covers the run options only; the project, user and password attributes are left as they are.
	 */
	public void prepareAttributes()
	{
		modeAttribute = TriggerUtilities.prepareAttribute(modeAttribute);
		priorityAttribute = TriggerUtilities.prepareAttribute(priorityAttribute);
		jobQueueNameAttribute = TriggerUtilities.prepareAttribute(jobQueueNameAttribute);
		jobNameAttribute = TriggerUtilities.prepareAttribute(jobNameAttribute);
	}
}
