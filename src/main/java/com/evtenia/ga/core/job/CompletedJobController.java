package com.evtenia.ga.core.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobDAO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.job.ResolvedStatus;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Logic used to access data maintained on jobs that are 
 * no longer active on the system or the agents.
 */
public class CompletedJobController	{

	/**
	 * Retrieve detailed information about a job in the job table.
	 * @param session
	 * @param vo
	 * @return
	 * @throws DAOException
	 */
	protected static JobVO getDetails(UserSession session, JobVO vo) throws DAOException	{
		Connection con = null;
		
		try {
			con = RDBMSDataSource.getConnection();
			return JobDAO.getDetails(con, vo);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	
	/**
	 * Execute a filterable search to retrieve historical activity on jobs executed in the system
	 * @param request
	 * @return
	 * @throws DAOException
	 */
	protected static CompletedJobSearchResults search(CompletedJobSearchRequest request) throws DAOException {
		Connection con = null;
		CompletedJobSearchResults results = new CompletedJobSearchResults();

		try {
			con = RDBMSDataSource.getConnection();

			// The count uses only the filter and scope arguments; sorting and paging apply only to
			// the page query below.
			int totalJobs = JobDAO.searchCount(con, request.getFilters(), request.getDomains(),
					request.getAgentId(), request.getAgentGroupId());
			// The offset is corrected against the live total before the page query. For example, a
			// request for offset 40 when only 25 rows now match should not return an empty page,
			// and the corrected offset is written back into the request for the caller to see.
			request.setOffset(LazyDataUtilities.determineProperOffset(totalJobs, request.getItemsPerPage(), request.getOffset()));
			results.setTotalRecords(totalJobs);

			if (totalJobs > 0)	{
				List<JobVO> jobs = JobDAO.search(con, request.getFilters(), request.getDomains(), request.getOffset(),
						request.getItemsPerPage(), request.getSortColumn(), request.getSortOrder(),
						request.getAgentId(), request.getAgentGroupId());
				results.setJobs(jobs);
			}

		} catch (DAOException daoe) {
			throw daoe;

		} catch (Exception e) {
			// Any non-DAO failure, including runtime errors from filters, is wrapped so callers
			// only ever handle DAOException, while DAOExceptions pass through unwrapped.
			throw new DAOException(e);

		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return results;
	}

	/**
	 * Store a new job in the job table.
	 * 
	 * @param session
	 * @param vo
	 * @throws DAOException
	 */
	protected static void insert(UserSession session, JobVO vo) throws DAOException	{
		Connection con = null;
		
		try {
			con = RDBMSDataSource.getConnection();
			JobDAO.insert(con, vo);
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Get the paths to all log files that exist in the system that exceed the purge cutoff.
	 * 
	 * @param cutoffTime
	 * @return
	 * @throws DAOException
	 */
	static protected Map<Long, String> getPurgeableJobLogLocations(Timestamp cutoffTime) throws DAOException {
		Connection con = null;

		// This stays null only if the DAO call throws, and in that case the method never returns
		// it.
		Map<Long, String> results = null;

		try {
			con = RDBMSDataSource.getConnection();
			results = JobDAO.getPurgeableJobLogLocations(con, cutoffTime);
			
		} catch (DAOException daoe) {
			throw daoe;

		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return results;
	}

	/**
	 * Purges all jobs from the job table that are older than the parameter indicates
	 * @param cutoffTime
	 * @return
	 * @throws DAOException
	 */
	protected static int purgeJobs(Timestamp cutoffTime) throws DAOException {
		Connection con = null;
		int purgeCount = 0;
		
		try {
			con = RDBMSDataSource.getConnection();
			purgeCount = JobDAO.purgeJobs(con, cutoffTime);
			
		} catch (DAOException daoe) {
			throw daoe;
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
		
		return purgeCount;
	}

	
	/**
	 * Change the resolution identified on a unresolved exception.
	 * @param jobId
	 * @param resolvedBy
	 * @param resolvedStatus
	 * @param jobNotes
	 * @return
	 * @throws DAOException
	 */
	protected static int updateResolution(long jobId, String resolvedBy, ResolvedStatus resolvedStatus, String jobNotes)
			throws DAOException {
		Connection con = null;
		
		try {
			con = RDBMSDataSource.getConnection();
			return JobDAO.updateResolution(con, jobId, resolvedBy, resolvedStatus, jobNotes);
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Append new comments to a job record.
	 * @param jobId
	 * @param jobNotes
	 * @return
	 * @throws DAOException
	 */
	protected static int updateJobNotes(long jobId, String jobNotes) throws DAOException {
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			return JobDAO.updateJobNotes(con, jobId, jobNotes);
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}


	/**
	 * Get a list of jobs that have recently completed
	 * @param maxJobs
	 * @param systemName
	 * @param statusCodes
	 * @param domains
	 * @return
	 * @throws DAOException
	 */
	protected static List<JobVO> getRecentCompletedJobs(int maxJobs, String systemName, String[] statusCodes,
			List<DomainVO> domains) throws DAOException {
		Connection con = null;

		try	{
			con = RDBMSDataSource.getConnection();
			return JobDAO.getRecentCompletedJobs(con, maxJobs, systemName, statusCodes, domains);
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Returns a list of jobs with exceptions that have not been resolved.
	 * @param maxJobs
	 * @param systemName
	 * @param statusCodes
	 * @param startTime
	 * @param endTime
	 * @param domains
	 * @return
	 * @throws DAOException
	 */
	protected static List<JobVO> getUnresolvedJobs(int maxJobs, String systemName, String[] statusCodes, Timestamp startTime, Timestamp endTime, List<DomainVO> domains) 
	throws DAOException	{
		Connection con = null;

		try	{
			con = RDBMSDataSource.getConnection();
			return JobDAO.getUnresolvedJobs(con, maxJobs, systemName, statusCodes, startTime, endTime, domains); 
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Get the number of exceptions a completed job has raised
	 * @param session
	 * @param jobId
	 * @return
	 * @throws DAOException
	 */
	protected static int getExceptionCount(UserSession session, long jobId) throws DAOException {
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			return JobDAO.getExceptionCount(con, jobId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

}
