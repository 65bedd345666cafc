/*
 * Static facade over active-job data access: each method passes its arguments, including the
 * caller's Connection, unchanged to the same-named static method of ActiveJobDAOImpl and returns
 * that result as is. It keeps no state and catches nothing, so any DAOException from the
 * implementation reaches the caller. Opening, committing and closing the connection remain the
 * caller's job.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.JobStats;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class ActiveJobDAO
{
	/**
	 * limit and offset are boxed Integers passed through as given, so a null reaches
	 * ActiveJobDAOImpl untouched.
	 */
	public static List<ActiveJobVO> getJobs(Connection connection, Integer limit, Integer offset,
			String owner, String systemName, int jobQueueId, List<DomainVO> domains, int agentId, int agentGroupId)
			throws DAOException {
		return ActiveJobDAOImpl.getJobs(connection, limit, offset, owner, systemName, jobQueueId, domains, agentId, agentGroupId);
	}
	
	/**
	 * Takes the same filters as getJobs but without limit and offset, so a caller can pair the two
	 * calls for paging.
	 */
	public static int getJobsCount(Connection connection, String owner, String systemName, int jobQueueId,
			List<DomainVO> domains, int agentId, int agentGroupId) throws DAOException {
		return ActiveJobDAOImpl.getJobsCount(connection, owner, systemName, jobQueueId, domains, agentId, agentGroupId);
	}

	/**
	 * Three overloads share the name getActiveBatchJobCount, and the compiler picks one by its
	 * parameters. A system string gives one int, the connection alone gives a map keyed by String,
	 * and a queue id with domains gives one int.
	 */
	public static int getActiveBatchJobCount(Connection connection, String system) throws DAOException {
		return ActiveJobDAOImpl.getActiveBatchJobCount(connection, system);
	}

	public static Map<String, Integer> getActiveBatchJobCount(Connection connection) throws DAOException {
		return ActiveJobDAOImpl.getActiveBatchJobCount(connection);
	}

	/**
	 * The map here is keyed by Integer, unlike the connection-only getActiveBatchJobCount
	 * overload, whose map is keyed by String.
	 */
	public static Map<Integer, Integer> getActiveBatchJobCountByJobQueue(
			Connection connection) throws DAOException {
		return ActiveJobDAOImpl.getActiveBatchJobCountByJobQueue(connection);
	}

	public static int getActiveBatchJobCount(Connection connection, int jobQueueId,
			List<DomainVO> domains) throws DAOException {
		return ActiveJobDAOImpl.getActiveBatchJobCount(connection, jobQueueId, domains);
	}

	public static void insert(Connection connection, ActiveJobVO job)
			throws DAOException {
		ActiveJobDAOImpl.insert(connection, job);
	}

	/**
	 * The int results of delete and the update methods come straight from ActiveJobDAOImpl, with
	 * no check here.
	 */
	public static int delete(Connection connection, long activeJobId)
			throws DAOException {
		return ActiveJobDAOImpl.delete(connection, activeJobId);
	}

	public static int updateHeld(Connection connection, long activeJobId,
			boolean held) throws DAOException {
		return ActiveJobDAOImpl.updateHeld(connection, activeJobId, held);
	}

	public static int updateExceptionCount(Connection connection,
			long activeJobId, int value) throws DAOException {
		return ActiveJobDAOImpl.updateExceptionCount(connection, activeJobId, value);
	}

	public static long getRunningJobId(Connection connection, long jobId, int projectId)
			throws DAOException {
		return ActiveJobDAOImpl.getRunningJobId(connection, jobId, projectId);
	}

	public static ActiveJobVO getJobDetails(Connection connection, long runningJobId) throws
			DAOException {
		return ActiveJobDAOImpl.getJobDetails(connection, runningJobId);
	}

	public static JobStats getActiveJobStats(Connection connection, String user,
			List<DomainVO> domains) throws DAOException {
		return ActiveJobDAOImpl.getActiveJobStats(connection, user, domains);
	}

	public static int getExceptionCount(Connection connection, long runningJobId) throws
			DAOException {
		return ActiveJobDAOImpl.getExceptionCount(connection, runningJobId);
	}
}
