package com.evtenia.ga.core.jobqueue;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogJobQueueWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.exception.Message;
import com.evtenia.ga.core.exception.MessageException;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.job.ActiveJobDAO;
import com.evtenia.ga.data.db.job.QueuedJobDAO;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueDAO;
import com.evtenia.ga.data.db.jobqueue.JobQueueStats;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.system.ActiveSystemDAO;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.projects.runtime.Runtime;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles the business logic for job queue operations. All access to queue data
 * is performed through this class. This includes both cached queue data and
 * queue data from the database.
 */
public class JobQueueController
{
	/**
	 * Find a job queue using the specified name.
	 * 
	 * @param name
	 *            the queue name.
	 * @return a job queue value object from the cache.
	 * @throws DAOException
	 *             if a read error occurs.
	 */
	protected static JobQueueVO findQueue(String name) throws DAOException
	{
		return JobQueueCache.getInstance().findQueue(name);
	}

	/**
	 * Gets a job queue using the specified id.
	 *
	 * @param id
	 *            the queue id.
	 * @return a job queue value object from the cache.
	 * @throws DAOException
	 *             if a read error occurs.
	 */
	protected static JobQueueVO getQueue(int id) throws DAOException
	{
		return JobQueueCache.getInstance().getQueue(id);
	}

	/**
	 * Obtains the default job queue.
	 *
	 * @return a job queue value object containing the default job queue.
	 * @throws DAOException
	 *             if a read error occurs.
	 */
	protected static JobQueueVO getDefaultQueue() throws DAOException
	{
		// Returns the first cached queue flagged as default, or null when none is flagged; callers
		// must handle null.
		JobQueueVO queueVo = null;
		List<JobQueueVO> queues = JobQueueCache.getInstance().getQueues();
		for (JobQueueVO vo : queues)
		{
			if (vo.isDefaultQueue())
			{
				queueVo = vo;
				break;
			}
		}
		return queueVo;
	}

	/**
	 * Gets all job queues.
	 *
	 * @return a list of job queue value objects from the cache.
	 * @throws DAOException
	 *             if a read error occurs.
	 */
	protected static List<JobQueueVO> getAllQueues() throws DAOException
	{
		return JobQueueCache.getInstance().getQueues();
	}

	/**
	 * Gets all active job queues.
	 *
	 * @return a list of job queue value objects from the cache.
	 * @throws DAOException
	 *             if a read error occurs.
	 */
	protected static List<JobQueueVO> getActiveQueues() throws DAOException
	{
		return JobQueueCache.getInstance().getActiveQueues();
	}

	/**
	 * Put a job queue on hold.
	 *
	 * @param vo
	 *            a job queue value object.
	 * @param userSession
	 *            The user currently holding the queue
	 * @throws DAOException
	 *             if a database or queue administration action error occurs.
	 */
	protected static void holdQueue(JobQueueVO vo, UserSession userSession) throws DAOException
	{
		Connection conn = null;
		try
		{
			String heldBy = userSession.getUserName();

			conn = RDBMSDataSource.getConnection(false);

			/*
			 * Update queue status to a hold.
			 */

			// Retrieve oldVo for the Administration log.
			JobQueueVO oldVo = JobQueueDAO.getQueue(conn, vo.getId());

			// Status codes are single letters: "A" active, "H" held, matching the values
			// validateForSave accepts.
			vo.setStatus("H");
			vo.setModifiedBy(heldBy);

			// The old state is read on the same connection before this update so the admin log can
			// diff the before and after values inside one transaction.
			JobQueueDAO.updateQueue(conn, vo);

			// Add admin log entry.
			insertAdminLogJobQueue(conn, AdminActionType.UPDATE, vo, oldVo, false, userSession);

			// The queue update and its admin log entry commit together; a logging failure rolls
			// back the status change too.
			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(conn);
		}

		// Refresh the job queue cache.
		SystemWorkerDispatcher.refreshCache(CacheType.JOB_QUEUE_CACHE);
	}

	/**
	 * Releases a job queue from hold and process its jobs.
	 *
	 * @param vo
	 *            a job queue value object.
	 * @param userSession	current user info
	 * @throws DAOException
	 *             if a database or queue administration action error occurs.
	 */
	protected static void releaseQueue(JobQueueVO vo, UserSession userSession) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);

			/*
			 * Update queue status to the active state.
			 */

			// Retrieve oldVo for the administration log.
			JobQueueVO oldVo = JobQueueDAO.getQueue(conn, vo.getId());

			// Unlike holdQueue, modifiedBy is left as it was on the incoming object.
			vo.setStatus("A");
			JobQueueDAO.updateQueue(conn, vo);

			// Add admin log entry.
			insertAdminLogJobQueue(conn, AdminActionType.UPDATE, vo, oldVo, false, userSession);

			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(conn);
		}

		// Refresh the job queue cache and process queued jobs.
		SystemWorkerDispatcher.refreshCache(CacheType.JOB_QUEUE_CACHE);
		// Processing runs after the cache refresh so the dispatcher sees the queue as active;
		// running it first could leave released jobs waiting.
		SystemWorkerDispatcher.processJobQueue();
	}

	/**
	 * Deletes all pending jobs of a job queue.
	 *
	 * @param vo
	 *            a job queue value object.
	 * @param userSession
	 *            the current user session.
	 * @throws DAOException
	 *             if a database error occurs.
	 * @throws MessageException
	 *             users error
	 */
	protected static void clearQueuedJobs(JobQueueVO vo, UserSession userSession) throws DAOException, MessageException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection(false);

			/*
			 * Delete pending jobs with the job queue id.
			 */
			Runtime runtime = Runtime.getInstance();
			// The pending jobs are deleted by the runtime, not through conn, so this delete is not
			// part of the commit or rollback below; only the admin log entry is.
			runtime.deletePendingJobsByJobQueue(vo.getId());

			// Add admin log entry.
			insertAdminLogJobQueue(conn, AdminActionType.UPDATE, vo, null, true, userSession);

			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(conn);
		}
	}

	/**
	 * Saves a job queue.
	 *
	 * @param vo
	 *            a job queue value object.
	 * @param userSession
	 *            a current user session
	 * @throws DAOException
	 *             if a database or queue administration action error occurs.
	 * @throws MessageException
	 *             users error
	 */
	protected static void saveQueue(JobQueueVO vo, UserSession userSession) throws DAOException, MessageException
	{
		/*
		 * Validate the data.
		 */
		Locale locale = userSession.getLocale();
		Connection conn = null;

		validateForSave(vo, locale);

		/* Set the value object to be saved with the new data. */

		// Used to determine if job queue processing should be forced.
		boolean forceJobQueueProcessing = false;

		try
		{
			conn = RDBMSDataSource.getConnection(false);

			// An id of 0 marks a new queue; the generated id is written back so the admin log and
			// caller see the stored id.
			if (vo.getId() == 0)
			{
				vo.setCreatedBy(userSession.getUserName());
				vo.setModifiedBy(userSession.getUserName());

				int id = JobQueueDAO.insertQueue(conn, vo);
				vo.setId(id);

				// Add admin log entry.
				insertAdminLogJobQueue(conn, AdminActionType.ADD, vo, null, false, userSession);
			}
			else
			{
				// Retrieve the old job queue for the admin log.
				JobQueueVO oldJobQueue = JobQueueDAO.getQueue(conn, vo.getId());

				vo.setModifiedBy(userSession.getUserName());

				JobQueueDAO.updateQueue(conn, vo);

				// Add admin log entry.
				insertAdminLogJobQueue(conn, AdminActionType.UPDATE, vo, oldJobQueue, false, userSession);

				// If a job queue is held and is activated then force job queue processing.
				if (oldJobQueue.isHeld() && vo.isActive())
				{
					forceJobQueueProcessing = true;
				}
			}

			RDBMSDataSource.commit(conn);
		}
		catch (DataIntegrityException e)
		{
			RDBMSDataSource.rollback(conn);

			/*
			 * The name is already in use. Report and return.
			 */
			JobQueueMessage errorVo = new JobQueueMessage("error.save.name.duplicate", new Object[] { vo.getName() });

			// Add to exception message and throw.
			throw new MessageException(errorVo, e, locale);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(conn);
		}

		// Refresh the job queue cache.
		SystemWorkerDispatcher.refreshCache(CacheType.JOB_QUEUE_CACHE);

		// Runs only after the commit and cache refresh, so jobs are dispatched against the saved
		// active state.
		if (forceJobQueueProcessing)
		{
			SystemWorkerDispatcher.processJobQueue();
		}
	}

	/**
	 * Deletes a job queue.
	 *
	 * @param vo
	 *            a job queue value object.
	 * @param userSession
	 *            the current user session.
	 * @throws DAOException
	 *             if a database or queue administration action error occurs.
	 * @throws MessageException
	 *             users error
	 */
	protected static void deleteQueue(UserSession userSession, JobQueueVO vo) throws DAOException, MessageException
	{
		Connection conn = null;

		/*
		 * Validate the data.
		 */
		validateForDelete(userSession, vo);

		try
		{
			conn = RDBMSDataSource.getConnection(false);
			JobQueueDAO.deleteQueue(conn, vo.getId());

			// Add admin log entry.
			insertAdminLogJobQueue(conn, AdminActionType.DELETE, vo, null, false, userSession);

			RDBMSDataSource.commit(conn);
		}
		catch (DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(conn);
		}

		// Refresh the job queue cache.
		SystemWorkerDispatcher.refreshCache(CacheType.JOB_QUEUE_CACHE);
	}

	/**
	 * Gets queue statistics for all queues.
	 *
	 * @return a list of a job queue statistics value objects.
	 * @throws DAOException
	 *             if a database error occurs.
	 */
	protected static List<JobQueueStats> getJobQueueStats() throws DAOException
	{
		Map<Integer, Integer> queued, active;
		List<JobQueueStats> jqStats = new ArrayList<>(5);
		Connection connection = null;

		// Get a list of all job queues from the cache.
		List<JobQueueVO> jqList = JobQueueCache.getInstance().getQueues();

		Map<Integer, Map<String, Integer>> queuedStats = new HashMap<>();

		Map<Integer, Map<String, Integer>> activeStats = new HashMap<>();

		// Get the active and queued job counts keyed by the queue id.
		try
		{
			// The connection is used only for reads, so it is closed without commit or rollback.
			connection = RDBMSDataSource.getConnection();
			active = ActiveJobDAO.getActiveBatchJobCountByJobQueue(connection);
			queued = QueuedJobDAO.getQueuedJobCountByJobQueue(connection);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}

		for (JobQueueVO jqVo : jqList)
		{
			JobQueueStats vo = new JobQueueStats();

			// Set values for active queued and active jobs.
			vo.setJobQueue(jqVo);

			// Queues with no active or queued jobs are absent from the count maps and keep the
			// default counts of the stats object.
			if (active.containsKey(jqVo.getId()))
			{
				vo.setActiveJobCount(active.get(jqVo.getId()));
			}

			if (queued.containsKey(jqVo.getId()))
			{
				vo.setQueuedJobCount(queued.get(jqVo.getId()));
			}

			jqStats.add(vo);
		}

		return jqStats;
	}

	/**
	 * Refresh the job queue cache.
	 *
	 * @throws DAOException
	 *             if a cache refresh error occurs.
	 */
	protected static void refreshCache() throws DAOException
	{
		JobQueueWorker.refreshCache();
	}

	/**
	 * Get all data needed for processing queued jobs.
	 *
	 * @return a JobQueueProcessResponse object.
	 * @throws DAOException
	 *             if a database error occurs.
	 */
	protected static JobQueueProcessResponse getQueuedJobProcessingData() throws DAOException
	{
		List<JobQueueStats> jobQueueStats = new ArrayList<>();
		List<ActiveSystemVO> activeSystems = new ArrayList<>();
		Map<String, Integer> activeJobCountPerSystem = new HashMap<>();
		List<QueuedJobVO> queuedJobs = new ArrayList<>();

		// The connection is closed by try-with-resources; an SQLException raised when opening or
		// closing it is wrapped as a DAOException.
		try (Connection connection = RDBMSDataSource.getConnection();)
		{
			// Populate the processing data.
			jobQueueStats = getJobQueueStats(connection);
			activeSystems = ActiveSystemDAO.getJobReadySystems(connection);
			activeJobCountPerSystem = ActiveJobDAO.getActiveBatchJobCount(connection);

			// Get next set of queued jobs, enough to fill the pool of every job-ready system.
			queuedJobs = QueuedJobDAO.getQueuedJobsByPriority(connection, activeSystems.size() * DPASettings.getCurrentSettings().getRuntimeMaxPoolSize());

			return new JobQueueProcessResponse(jobQueueStats, activeSystems, activeJobCountPerSystem, queuedJobs);
		}
		catch (SQLException e)
		{
			throw new DAOException(e);
		}
	}

	/**
	 * Gets statistics for all job queues at once.
	 *
	 * @param connection
	 *            an open JDBC Connection object.
	 * @return a list of job queue statistics value objects.
	 * @throws DAOException
	 *             if a database error occurs.
	 */
	private static List<JobQueueStats> getJobQueueStats(Connection connection) throws DAOException
	{
		List<JobQueueStats> jqStats = new ArrayList<>(5);

		// Get a list of all job queues from the database.
		List<JobQueueVO> jqList = JobQueueDAO.getQueues(connection);

		// Returns a hash of active job counts. The first key is the queue id and the value is the
		// running job count.
		Map<Integer, Integer> active = ActiveJobDAO.getActiveBatchJobCountByJobQueue(connection);

		// Retrieve the queued job counts
		Map<Integer, Integer> queued = QueuedJobDAO.getQueuedJobCountByJobQueue(connection);

		for (JobQueueVO jqVo : jqList)
		{
			JobQueueStats vo = new JobQueueStats();

			// Set values for active queued and active jobs.
			vo.setJobQueue(jqVo);

			if (active.containsKey(jqVo.getId()))
			{
				vo.setActiveJobCount(active.get(jqVo.getId()));
			}

			if (queued.containsKey(jqVo.getId()))
			{
				vo.setQueuedJobCount(queued.get(jqVo.getId()));
			}

			jqStats.add(vo);
		}

		return jqStats;
	}

	/**
	 * Collects every error before throwing so the user sees all problems at once; getStatus must
	 * not be null.
	 */
	private static void validateForSave(JobQueueVO vo, Locale locale) throws MessageException
	{
		List<Message> errors = new ArrayList<>(1);

		/*
		 * Validate that the name is not null and no greater than 20 characters.
		 */
		if (StringUtilities.isEmpty(vo.getName()))
		{
			errors.add(new JobQueueMessage("error.name.required"));
		}
		else if (vo.getName().trim().length() > 20)
		{
			errors.add(new JobQueueMessage("error.name.maxlength", new Object[] { "20" }));
		}

		/*
		 * Validate that the description is not greater than 512 characters.
		 */
		if (!StringUtilities.isEmpty(vo.getDescription()) && vo.getDescription().trim().length() > 512)
		{
			errors.add(new JobQueueMessage("error.description.maxlength", new Object[] { "512" }));
		}

		/*
		 * Validate that the priority range is in the range of 1-10.
		 */
		if (vo.getPriority() > 10 || vo.getPriority() < 1)
		{
			errors.add(new JobQueueMessage("error.priority.range", new Object[]
			{ "1", "10" }));
		}

		/*
		 * Validate that the max active count is valid.
		 */
		if (vo.getMaxActiveCount() > 9999 || vo.getMaxActiveCount() < 0)
		{
			errors.add(new JobQueueMessage("error.maxactivecount.range", new Object[]
			{ "1", "9999" }));
		}

		/*
		 * Validate that the status is valid.
		 */
		if (!vo.getStatus().equalsIgnoreCase("A") && !vo.getStatus().equalsIgnoreCase("H"))
		{
			errors.add(new JobQueueMessage("error.status.invalid"));
		}

		if (errors.size() > 0)
		{
			throw new MessageException(errors, locale);
		}
	}

	/**
	 * Validates the job queue is not being deleted if it is the default queue, is active, has
	 * active, queued or repeatable jobs, or is used by schedules.
	 *
	 * @param userSession
	 *            the current user session
	 * @param vo
	 *            a job queue value object
	 * @throws MessageException
	 *             if any validation errors are found.
	 */
	private static void validateForDelete(UserSession userSession, JobQueueVO vo) throws NoDataFoundException, MessageException, DAOException
	{
		List<Message> errors = new ArrayList<>(1);

		// Get the cached job queue.
		JobQueueVO jqVo = JobQueueCache.getInstance().getQueue(vo.getId());

		// Check if this is the default queue.
		if (jqVo.isDefaultQueue())
		{
			// Cannot delete system default job queue.
			errors.add(new JobQueueMessage("error.delete.defaultqueue", vo.getName()));
		}

		// If queue is active return an error.
		if (jqVo.getStatus().equalsIgnoreCase("A"))
		{
			errors.add(new JobQueueMessage("error.delete.status", vo.getName()));
		}

		// Validate that no jobs are assigned to this job queue.
		int count = JobAPI.getActiveBatchJobCount(userSession, vo.getId(), null);
		if (count > 0)
		{
			errors.add(new JobQueueMessage("error.delete.active", vo.getName(), Integer.toString(count)));
		}

		// Validate that no jobs are queued for this queue.
		count = JobAPI.getQueuedJobCount(userSession, vo.getId(), null);
		if (count > 0)
		{
			errors.add(new JobQueueMessage("error.delete.queued", vo.getName(), Integer.toString(count)));
		}

		// Validate that no repeatable jobs are queued for this queue.
		count = JobAPI.getRepeatableQueuedJobCount(userSession, vo.getId());
		if (count > 0)
		{
			errors.add(new JobQueueMessage("error.delete.repeatable", vo.getName(), Integer.toString(count)));
		}

		// Validate that no schedules exist for this queue.
		count = SchedulerAPI.getScheduleCountByJobQueue(userSession, vo.getId());
		if (count > 0)
		{
			errors.add(new JobQueueMessage("error.delete.scheduled", vo.getName(), Integer.toString(count)));
		}

		if (errors.size() > 0)
		{
			throw new MessageException(errors, userSession.getLocale());
		}
	}

	/**
	 * Insert an AdminLogJobQueue record. This method adds an entry to the admin log.
	 *
	 * @param conn
	 *            an open JDBC Connection object.
	 * @param type
	 *            an action type.
	 * @param vo
	 *            a job queue value object.
	 * @param oldVo
	 *            a job queue value object.
	 * @param cleared
	 *            boolean value is yes if a queue is cleared.
	 * @param userSession
	 *            current user info.
	 * @throws DAOException
	 *             if a database error occurs.
	 */
	private static void insertAdminLogJobQueue(Connection conn, AdminActionType type, JobQueueVO vo, JobQueueVO oldVo, boolean cleared, UserSession userSession) throws DAOException
	{
		try
		{
			List elements = null;

			// A field diff is built only for updates with a previous state; other actions log with
			// a null element list.
			if (null != oldVo && type == AdminActionType.UPDATE)
			{
				elements = Comparator.compareJobQueues(vo, oldVo);
			}

			new AdminLogJobQueueWorker(type, vo, cleared, userSession).logEvent(conn, elements, userSession.getLocale());
		}
		catch (ParseException e)
		{
			throw new AdminLogException(e);
		}
	}
}
