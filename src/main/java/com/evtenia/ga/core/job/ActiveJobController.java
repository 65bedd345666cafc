package com.evtenia.ga.core.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.ActiveJobDAO;
import com.evtenia.ga.data.db.job.ActiveJobVO;

import java.sql.Connection;
import java.util.List;

/**
 * Logic used to access data maintained on jobs that are actively in 
 * process on the system or one of the agents.
 */
public class ActiveJobController {

	/**
	 * Retrieve a list of all active jobs in the system
	 * 
	 * @return
	 * @throws DAOException
	 */
	protected static List<ActiveJobVO> getJobs() throws DAOException	{
		// The connection is opened inside try and closed in finally, so it is released whether the
		// query returns or throws; closeConnection is reached with null if getConnection itself
		// fails.
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			// Passing null for both paging arguments and 0 for the queue, agent and group ids asks
			// the DAO for every row with no filter, which makes this the unfiltered overload.
			return ActiveJobDAO.getJobs(con, null, null, null, null, 0, null, 0, 0);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Retrieve a list of jobs in the active jobs table.  If a job queue is provided,
	 * only the jobs running under that queue are returned.
	 * 
	 * @param session
	 * @param runUser
	 * @param systemName
	 * @param jobQueueId
	 * @param domains
	 * @param agentId
	 * @param agentGroupId
	 * @return
	 * @throws DAOException
	 */
	protected static List<ActiveJobVO> getJobs(UserSession session, String runUser, String systemName, int jobQueueId, List<DomainVO> domains, int agentId, int agentGroupId)
	throws DAOException	{
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			// The two nulls are the page size and offset, so this overload never paginates; the
			// session argument is accepted but not passed on.
			return ActiveJobDAO.getJobs(con, null, null, runUser, systemName, jobQueueId, domains, agentId, agentGroupId);			
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Performs a filterable search for jobs that are currently active across all maintained queues.
	 * 
	 * @param session
	 * @param request
	 * @return
	 * @throws DAOException
	 */
	protected static ActiveJobSearchResults search(UserSession session, ActiveJobSearchRequest request)
	throws DAOException	{
		ActiveJobSearchResults results = new ActiveJobSearchResults();
		Connection con = null;
		
		try {
			con = RDBMSDataSource.getConnection();
			
			// The count runs first, on the same connection and with the same filters as the page
			// query, so the total reported matches the rows that could be paged through.
			int totalJobs = ActiveJobDAO.getJobsCount(con, request.getRunUser(), request.getSystemName(),
					request.getJobQueueId(), request.getDomains(), request.getAgentId(),
					request.getAgentGroupId());
			results.setTotalRecords(totalJobs);
			
			// When nothing matches, the page query is skipped and the results keep the empty list
			// created by their constructor, not null.
			if (totalJobs > 0) 	{
				// Paging values come from the request; unlike the completed-job search, the offset
				// is not adjusted here, so an offset past the end simply yields an empty page.
				List<ActiveJobVO>vos = ActiveJobDAO.getJobs(con, request.getItemsPerPage(), request.getOffset(),
						request.getRunUser(), request.getSystemName(), request.getJobQueueId(),
						request.getDomains(),request.getAgentId(),request.getAgentGroupId());
				
				results.setActiveJobs(vos);
			}	
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return results;
	}


	/**
	 * Retrieve the total number of active jobs running 
	 * 
	 * @param session
	 * @param systemName
	 * @return
	 * @throws DAOException
	 */
	protected static int getActiveBatchJobCount(UserSession session, String systemName) throws DAOException	{
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			return ActiveJobDAO.getActiveBatchJobCount(con, systemName);			
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Count the total number of active jobs 
	 * @param session
	 * @return
	 * @throws DAOException
	 */
	protected static int getActiveBatchJobCount(UserSession session) throws DAOException	{
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			// A null system name asks the DAO for the count across all systems.
			return ActiveJobDAO.getActiveBatchJobCount(con, null);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Count the number of active jobs running against a specific queue.
	 * 
	 * @param session
	 * @param jobQueueId
	 * @param domains
	 * @return
	 * @throws DAOException
	 */
	protected static int getActiveBatchJobCount(UserSession session, int jobQueueId, List<DomainVO> domains)
			throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return ActiveJobDAO.getActiveBatchJobCount(con, jobQueueId, domains);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Add a job to the active jobs table
	 * 
	 * @param session
	 * @param vo
	 * @throws DAOException
	 */
	protected static void insert(UserSession session, ActiveJobVO vo) throws DAOException {
		Connection con = null;
		
		try {
			con = RDBMSDataSource.getConnection();
			ActiveJobDAO.insert(con, vo);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Remove a job from the active jobs table
	 * 
	 * @param session
	 * @param jobId
	 * @return
	 * @throws DAOException
	 */
	protected static int delete(UserSession session, long jobId) throws DAOException {
		Connection con = null;
		
		try {
			// This is the only method here that opens the connection with false and commits
			// explicitly; the delete is committed only after it succeeds.
			con = RDBMSDataSource.getConnection(false);
			int deletedJobs = ActiveJobDAO.delete(con, jobId);
			RDBMSDataSource.commit(con);
			return deletedJobs;
		} catch (DAOException dae)	{
			// On a DAOException the delete is rolled back before rethrowing, so a failed delete
			// leaves no partial change; other exception types skip the rollback and only reach the
			// finally block.
			RDBMSDataSource.rollback(con);
			throw dae;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Update the hold status of a job in the active jobs table
	 * 
	 * @param session
	 * @param jobId
	 * @param held
	 * @return
	 * @throws DAOException
	 */
	protected static int updateHeld(UserSession session, long jobId, boolean held) throws DAOException {
		Connection con = null;

		try {
			// Unlike delete, updates here use the default connection with no explicit commit or
			// rollback.
			con = RDBMSDataSource.getConnection();
			return ActiveJobDAO.updateHeld(con, jobId, held);			
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Update an active job with its most recent exception count.
	 * 
	 * @param session
	 * @param jobId
	 * @param exceptionCount
	 * @return
	 * @throws DAOException
	 */
	protected static int updateExceptionCount(UserSession session, long jobId, int exceptionCount) throws DAOException {
		Connection con = null;
		
		try {
			con = RDBMSDataSource.getConnection();
			return ActiveJobDAO.updateExceptionCount(con, jobId, exceptionCount);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Retrieve the ID of the running active job for this job and queue
	 * 
	 * @param session
	 * @param jobId
	 * @param jobQueueId
	 * @return
	 * @throws DAOException
	 */
	protected static long getRunningJobId(UserSession session, long jobId, int jobQueueId) throws DAOException	{
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			return ActiveJobDAO.getRunningJobId(con, jobId, jobQueueId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Retrieves detail information for a specific row in the active jobs table.
	 * 
	 * @param session
	 * @param jobId
	 * @return
	 * @throws DAOException
	 */
	protected static ActiveJobVO getJobDetails(UserSession session, long jobId) throws DAOException	{
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			return ActiveJobDAO.getJobDetails(con,jobId);			
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Returns the count of exceptions raised by an active job up to this point.
	 * 
	 * @param session
	 * @param jobId
	 * @return
	 * @throws DAOException
	 */
	protected static int getExceptionCount(UserSession session, long jobId) throws DAOException {
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			return ActiveJobDAO.getExceptionCount(con, jobId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
}
