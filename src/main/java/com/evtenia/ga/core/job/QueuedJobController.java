/*
 * Static helpers that read, search, insert, delete and update queued jobs through QueuedJobDAO.
 * Each method borrows a connection from RDBMSDataSource and makes its DAO call or calls on it. It
 * then passes the connection to RDBMSDataSource.close in a finally block, so the connection is
 * handed back whether the call returns or throws. No state is kept between calls. Both search
 * overloads count matching rows first, fetch rows only when the count is positive, and pack both
 * into a QueuedJobSearchResults.
 */
package com.evtenia.ga.core.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.QueuedJobDAO;
import com.evtenia.ga.data.db.job.QueuedJobVO;

import java.sql.Connection;
import java.util.List;

public class QueuedJobController {

	/**
	 * Method return all records in the queued job table that are associated with
	 * the input queue.  This method supports pagination and seeking by a specific
	 * execution user.
	 * 
	 * @param userSession the userSession object
	 * @param jobQueueId the job queue id
	 * @param paginated the paginated flag
	 * @param runUser the run user
	 * @param jobId the job id (optional)
	 * @param offset the offset (inclusive)
	 * @param itemsPerPage the number of records to return
	 * 
	 * @return the queued jobs matching the criteria
	 * 
	 * @throws DAOException 
	 */
	protected static List<QueuedJobVO> getJobs(
			UserSession userSession,
			long jobQueueId,
			boolean paginated, 
			String runUser,
			String jobId,
			int offset, 
			int itemsPerPage) throws DAOException {

		// Declared outside the try so the finally block can reach it; it is still null there if
		// getConnection throws.
		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			
			// The third argument is passed as null here, while the search overload below fills
			// domains and the agent filters from the request.
			return QueuedJobDAO.getJobs(connection, jobQueueId, null, paginated, runUser, jobId, offset, itemsPerPage);
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}

	protected static QueuedJobVO getJobDetails(
			UserSession userSession,
			QueuedJobVO vo) throws DAOException {
		
		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			// Only the id of vo is used, so vo must be non-null; the row is read again from the
			// database instead of being returned from vo.
			return QueuedJobDAO.getQueuedJob(connection, vo.getId());
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}

	protected static QueuedJobSearchResults search(QueuedJobSearchRequest queuedJobSearchReq ) throws DAOException {
		QueuedJobSearchResults results = new QueuedJobSearchResults();
		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			int jobCount = 0;
			
			// The total is stored before any rows are fetched, so it is set even when the page
			// itself is empty.
			jobCount = QueuedJobDAO.getJobCount( connection, queuedJobSearchReq, true );
			results.setTotalRecords(jobCount);
			
			// On a zero count the fetch is skipped and getQueuedJobs keeps the empty list
			// QueuedJobSearchResults starts with.
			if(jobCount > 0) {
				// Arguments are positional: items per page comes before offset here, the reverse
				// of the getJobs call above, and the slot the other call fills with jobId gets
				// null.
				List<QueuedJobVO> foundQueuedJobs = QueuedJobDAO.getJobs(connection, 
						queuedJobSearchReq.getJobQueueId(), queuedJobSearchReq.getItemsPerPage(), 
						queuedJobSearchReq.getOffset(), false, queuedJobSearchReq.getRunUser(), null, queuedJobSearchReq.getDomains(), queuedJobSearchReq.getAgentId(), queuedJobSearchReq.getAgentGroupId());
				results.setQueuedJobs(foundQueuedJobs);
			}
			
		} finally {
			RDBMSDataSource.close(connection);
		}
		
		return results;
	}

	protected static QueuedJobSearchResults search(
			UserSession userSession,
			RepeatableQueuedJobSearchRequest repeatableQueuedJobSearchReq ) throws DAOException {
		
		QueuedJobSearchResults results = new QueuedJobSearchResults();
		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			int recordCount = 0;
			
			// Same count-then-fetch order as the other search, but the whole request object goes
			// to both DAO calls.
			recordCount = QueuedJobDAO.getRepeatableJobsCount( connection, repeatableQueuedJobSearchReq );
			results.setTotalRecords(recordCount);
			
			if(recordCount > 0) {
				List<QueuedJobVO> queuedJobs = QueuedJobDAO.getRepeatableJobs(connection, repeatableQueuedJobSearchReq);
				results.setQueuedJobs(queuedJobs);
			}
			
		} finally {
			RDBMSDataSource.close(connection);
		}
		
		return results;
	}

	protected static void insert(
			UserSession userSession,
			QueuedJobVO vo) throws DAOException {

		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			QueuedJobDAO.insert(connection, vo);
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}

	protected static int delete(
			UserSession userSession, 
			QueuedJobVO vo) throws DAOException {

		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			int success = 0;
			
			// Returns the DAO's int result without checking it, so callers decide what zero means.
			success = QueuedJobDAO.delete(connection, vo.getId());
			
			return success;
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}

	/**
	 * Overload for callers that hold only the id, not a QueuedJobVO.
	 */
	protected static int delete(
			UserSession userSession, 
			long jobId) throws DAOException {

		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			int success = 0;
			
			success = QueuedJobDAO.delete(connection, jobId);
			
			return success;
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}

	protected static int deleteJobsInQueue(
			UserSession userSession, 
			int jobQueueId) throws DAOException {

		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			int recordsDeleted = 0;
			
			// The queue id is an int here, while getJobs takes it as a long.
			recordsDeleted = QueuedJobDAO.deleteJobsInQueue(connection, jobQueueId);
			
			return recordsDeleted;
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}
	
	protected static int getQueuedJobCount(
			UserSession userSession, 
			int jobQueueId, List<DomainVO> domains ) throws DAOException {

		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			// The -1 is always overwritten by the DAO result, because a DAO failure throws instead
			// of returning.
			int queuedJobCount = -1;
			
			queuedJobCount = QueuedJobDAO.getQueuedJobCount(connection, jobQueueId, domains);
			
			return queuedJobCount;
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}
	
	protected static int getRepeatableJobCount(
			UserSession userSession, 
			int jobQueueId ) throws DAOException {

		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			int repeatableJobCount = -1;
			
			repeatableJobCount = QueuedJobDAO.getRepeatableJobCount(connection, jobQueueId);
			
			return repeatableJobCount;
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}
		
	protected static int updateSystem(UserSession userSession, long jobId, String system) throws DAOException {

		Connection connection = null;
		
		try {
			connection = RDBMSDataSource.getConnection();
			int updatedRecords = 0;
			
			updatedRecords = QueuedJobDAO.updateSystem(connection, jobId, system);
			
			return updatedRecords;
			
		} finally {
			RDBMSDataSource.close(connection);
		}
	}
}
