package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.RunUserInfo;
import com.evtenia.ga.projects.runtime.Runtime;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a project of this system when the trigger fires. The project and the user it runs as are
 * kept on the trigger (its action XML holds them only while a trigger is exported). In
 * interactive mode the trigger waits for the job and returns it, so a "before" event can read its
 * decision; in batch mode the job is queued.
 */
public class CallLocalProjectAction extends AbstractCallProjectAction
{
	private static final long serialVersionUID = 1L;

	public static final String TAG_NAME = "callLocalProject";

	public CallLocalProjectAction(int domainId)
	{
		super(domainId);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getLabel()
	{
		return TriggerMessages.getSystemString("labCallLocalProject");
	}

	/**
	 * The run options and variables only; the project and user are the trigger's.
	 */
	@Override
	public void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		validateRunOptions(messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * Also checks the project, run user and password the trigger holds.
	 */
	public void validate(TriggerVO trigger) throws ValidationException
	{
		// Project, run user and password are checked on the stored trigger, not on the action's
		// attributes, which the local run never reads.
		List<Message> messages = new ArrayList<Message>();
		TriggerUtilities.validateString("Project", trigger.getProject(), true, false, messages);
		TriggerUtilities.validateString("Run As User", trigger.getRunUser(), true, false, messages);
		TriggerUtilities.validateString("Password", trigger.getPassword(), true, true, messages);
		validateRunOptions(messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * Puts the trigger's project, run user and (encrypted) password into the action, for a trigger
	 * that leaves this system by export or promotion.
	 */
	public void updateProjectUserPassword(TriggerVO trigger) throws CryptoException
	{
		// Overwrites whatever the action held. The flag is set to "true" even when the password is
		// null, in which case the password attribute is null too.
		projectAttribute = trigger.getProject();
		userAttribute = trigger.getRunUser();
		passwordAttribute = trigger.getPassword() == null ? null : EncryptionTool.encryptPassword(trigger.getPassword());
		passwordIsEncryptedAttribute = String.valueOf(true);
	}

	@Override
	public void internalValidate(BaseEvent event) throws ExecutionException
	{
		internalValidateRunOptions(event);
	}

	/**
	 * @param triggerId the trigger that fired
	 * @return the job in interactive mode, else null
	 */
	@Override
	public Object execute(BaseEvent event, int triggerId) throws ExecutionException
	{
		// Run options and variables are resolved before the trigger is read, so a bad attribute
		// fails without a database call.
		internalValidate(event);
		// Project, domain, run user and password all come from the stored trigger.
		TriggerVO trigger = loadTrigger(triggerId);
		ProjectLocation location = new ProjectLocation(trigger.getProject(), trigger.getDomain());
		RunUserInfo runUser = new RunUserInfo(trigger.getRunUser(), trigger.getPassword());
		Runtime runtime = Runtime.getInstance();

		// Case is ignored; every other mode falls through to the batch path below.
		if (MODE_INTERACTIVE.equalsIgnoreCase(mode))
		{
			TriggerUtilities.writeToLog(TriggerMessages.getSystemString("info.runProject"), Message.Severity.INFO, event.getId(),
				triggerId, trigger.getProject(), trigger.getRunUser());
			try
			{
				// The priority is passed twice, here and in submitProject below.
				Job job = runtime.executeProject(location, runUser, priority, priority, getJobData(), false, jobName,
					SubmitSourceType.TRIGGER, triggerId, 0, trigger.getName());
				// A job that ends with an exception is not returned; its exception is thrown
				// instead.
				if (job.getException() != null)
					throw job.getException();
				return job;
			}
			catch (JobFailedException e)
			{
				throw new ExecutionException(e.getMessage(), e);
			}
		}

		// 0 when no job queue is named. A named queue that is not found fails the action rather
		// than falling back to 0.
		int jobQueueId = 0;
		if (jobQueueName != null)
		{
			try
			{
				// The queue is looked up with a system session, not as the run user.
				jobQueueId = JobQueueAPI.findQueue(new SystemSession(), jobQueueName).getId();
			}
			catch (NoDataFoundException e)
			{
				throw new ExecutionException(MessageFormat.format(TriggerMessages.getSystemString("error.jobQueueNotFound"), jobQueueName), e);
			}
			catch (DAOException e)
			{
				throw new ExecutionException(e.getMessage(), e);
			}
		}
		long jobNumber = runtime.submitProject(location, runUser, jobQueueId, priority, priority, getJobData(), jobName,
			SubmitSourceType.TRIGGER, triggerId, 0, trigger.getName());
		// A job number of 0 or less means the project was not submitted.
		if (jobNumber <= 0)
			throw new ExecutionException(MessageFormat.format(TriggerMessages.getSystemString("error.projectNotSubmitted"), trigger.getProject()));
		TriggerUtilities.writeToLog(TriggerMessages.getSystemString("info.projectSubmitted"), Message.Severity.INFO, event.getId(),
			triggerId, trigger.getProject(), String.valueOf(jobNumber));
		return null;
	}

	/**
	 * Uses its own connection, closed in finally whether or not the read succeeds.
	 */
	private static TriggerVO loadTrigger(int triggerId) throws ExecutionException
	{
		Connection connection = null;
		try
		{
			connection = RDBMSDataSource.getConnection();
			return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getTriggerDAO().getDetails(connection, triggerId);
		}
		catch (DAOException e)
		{
			throw new ExecutionException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
	}
}
