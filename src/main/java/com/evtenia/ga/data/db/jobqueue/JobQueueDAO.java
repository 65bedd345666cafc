package com.evtenia.ga.data.db.jobqueue;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Facade class providing access to the underlying database for operations on
 * the Job Queue data.
 */
public class JobQueueDAO {

	/**
	 * Find the queue matching the name.
	 * @param name
	 * @return the matching queue
	 *
	 * @throws DAOException
	 * @throws NoDataFoundException if no queue matches
	 */
	public static JobQueueVO findQueue(Connection con, String name) 
													throws DAOException, NoDataFoundException {
		return JobQueueDAOImpl.findQueue(con, name);
	}
	
	/**
	 * Fetch the queue matching the id.
	 *
	 * @param id
	 * @return the matching queue
	 *
	 * @throws DAOException
	 * @throws NoDataFoundException if no queue matches
	 */
	public static JobQueueVO getQueue(Connection con, int id) 
										throws DAOException, NoDataFoundException {
		return JobQueueDAOImpl.getQueue(con, id);
	}
	
	/**
	 * Returns a List<JobQueueVO> of the queues defined in the system.
	 *
	 * @return a List of JobQueueVOs, the List can be empty.
	 *
	 * @throws DAOException
	 */
	public static List<JobQueueVO> getQueues() 
												throws DAOException {
		// This overload opens its own connection and closes it on return, including when an
		// exception occurs.
		try (Connection con = RDBMSDataSource.getConnection()) {
			return JobQueueDAOImpl.getQueues(con);
		} catch (SQLException e) {
			throw new DAOException(e);
		}		
	}

	/**
	 * Return a List<JobQueueVO> of the queues defined in the system.
	 *
	 * @return a List of JobQueueVOs, the List can be empty.
	 *
	 * @throws DAOException
	 */
	public static List<JobQueueVO> getQueues(Connection con) 
		throws DAOException {
		return JobQueueDAOImpl.getQueues(con);
	}
	
	/**
	 * Inserts a queue into the RDBMS repository.
	 *
	 * @return the id of the new record inserted.
	 *
	 * @throws DAOException if the queue already exists in the repository.
	 */
	public static int insertQueue(Connection con, JobQueueVO vo) 
			                                   throws DAOException {
	  return JobQueueDAOImpl.insertQueue(con, vo);
	}

	/**
	 * Updates a queue in the RDBMS repository.
	 *
	 * @param vo The queue to store.
	 *
	 * @throws DAOException if it cannot update the queue,
	 */
	public static void updateQueue(Connection con, JobQueueVO vo)
		                                              throws DAOException {
		JobQueueDAOImpl.updateQueue(con, vo);
	}
	
	/**
	 * Deletes a queue from the RDBMS repository.
	 *
	 * @param id The queue id.
	 *
	 * @return The number of records deleted.
	 *
	 * @throws DAOException
	 */
	public static int deleteQueue(Connection con, int id) 
												throws DAOException {
		return JobQueueDAOImpl.deleteQueue(con, id);
	}

	/**
	 * Returns the count of job queues in the system.
	 * 
	 * @param con
	 * @return the number of job queues
	 * @throws DAOException
	 */
	public static int getJobQueueCount(Connection con) throws DAOException {
		return JobQueueDAOImpl.getJobQueueCount(con);
	}
}
