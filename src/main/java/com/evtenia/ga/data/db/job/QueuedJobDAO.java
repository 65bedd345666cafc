package com.evtenia.ga.data.db.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.job.QueuedJobSearchRequest;
import com.evtenia.ga.core.job.RepeatableQueuedJobSearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Facade class providing access to the underlying database for operations on
 * the queued job data. Every method works on the caller's connection.
 */
public class QueuedJobDAO {

	public static void insert(Connection conn, QueuedJobVO vo) throws DAOException {
		QueuedJobDAOImpl.insert(conn, vo);
	}

	public static QueuedJobVO getQueuedJob(Connection conn, long jobId) throws DAOException {
		return QueuedJobDAOImpl.getQueuedJob(conn, jobId);
	}

	/**
	 * Returns the jobs of a queue (all queues for 0) in run order, limit jobs from the
	 * startIndex-th on (a limit of -1 returns all). With includeRepeatables only the repeating
	 * jobs are returned, otherwise all others. The user, system, domains, agent and agent group
	 * narrow the list when given (null, or -1 for the ids, leaves a filter out).
	 */
	public static List<QueuedJobVO> getJobs(Connection conn, int jobQueueId, long limit, Integer startIndex, boolean includeRepeatables,
			String user, String systemName, List<DomainVO> domains, int agentId, int groupId) throws DAOException {
		// Note the argument order: limit comes before startIndex here.
		return QueuedJobDAOImpl.getJobs(conn, jobQueueId, limit, startIndex, includeRepeatables, user, systemName, domains, agentId, groupId);
	}

	/**
	 * Returns limit jobs of a queue from the offset-th on, of any agent or agent group.
	 */
	public static List<QueuedJobVO> getJobs(Connection conn, long jobQueueId, List<DomainVO> domains, boolean includeRepeatables,
			String user, String systemName, int offset, int limit) throws DAOException {
		// The long queue id is narrowed to int, so ids beyond the int range wrap. Offset and limit
		// are swapped into the other overload's order, and -1 for agent and group leaves both
		// filters out.
		return QueuedJobDAOImpl.getJobs(conn, (int) jobQueueId, limit, offset, includeRepeatables, user, systemName, domains, -1, -1);
	}

	public static int getJobCount(Connection conn, QueuedJobSearchRequest request, boolean includeRepeatables) throws DAOException {
		return QueuedJobDAOImpl.getJobCount(conn, request, includeRepeatables);
	}

	public static List<QueuedJobVO> getRepeatableJobs(Connection conn, RepeatableQueuedJobSearchRequest request) throws DAOException {
		return QueuedJobDAOImpl.getRepeatableJobs(conn, request);
	}

	public static int getRepeatableJobsCount(Connection conn, RepeatableQueuedJobSearchRequest request) throws DAOException {
		return QueuedJobDAOImpl.getRepeatableJobsCount(conn, request);
	}

	public static List<QueuedJobVO> getQueuedJobsByPriority(Connection conn, int limit) throws DAOException {
		return QueuedJobDAOImpl.getQueuedJobsByPriority(conn, limit);
	}

	/**
	 * Returns the number of queued jobs per job queue id.
	 */
	public static Map<Integer, Integer> getQueuedJobCountByJobQueue(Connection conn) throws DAOException {
		return QueuedJobDAOImpl.getQueuedJobCountByJobQueue(conn);
	}

	public static int getQueuedJobCount(Connection conn, int jobQueueId, List<DomainVO> domains) throws DAOException {
		return QueuedJobDAOImpl.getQueuedJobCount(conn, jobQueueId, domains);
	}

	public static int getRepeatableJobCount(Connection conn, int jobQueueId) throws DAOException {
		return QueuedJobDAOImpl.getRepeatableJobCount(conn, jobQueueId);
	}

	/**
	 * Returns the number of rows deleted, 0 for an unknown job.
	 */
	public static int delete(Connection conn, long jobId) throws DAOException {
		// 0 rows is returned, not an exception, when the job is not there.
		return QueuedJobDAOImpl.delete(conn, jobId);
	}

	public static int deleteJobsInQueue(Connection conn, int jobQueueId) throws DAOException {
		return QueuedJobDAOImpl.deleteJobsInQueue(conn, jobQueueId);
	}

	public static int updateSystem(Connection conn, long jobId, String systemName) throws DAOException {
		return QueuedJobDAOImpl.updateSystem(conn, jobId, systemName);
	}
}
