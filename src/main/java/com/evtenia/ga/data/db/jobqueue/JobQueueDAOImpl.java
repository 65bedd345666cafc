package com.evtenia.ga.data.db.jobqueue;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static JDBC access to dpa_job_queue. The column order in each clause must match the order of the
 * bind calls and of mapJobQueue.
 */
public class JobQueueDAOImpl {
	
	public static final String TABLE_NAME = "dpa_job_queue";

	private static final String UPDATE_PREFIX = "update";
	private static final String INSERT_PREFIX = "insert into";
	private static final String DELETE_PREFIX = "delete from";
	/**
	 * created_on and modified_on are filled by the database, so this statement binds 11 parameters
	 * for 13 columns.
	 */
	private static final String INSERT_CLAUSE = "(queue_id,queue_name,queue_name_lc,description,priority"
		+ ",max_active_count,default_queue,status,executing_system_name" 
		+ ",created_by,created_on,modified_by,modified_on)" 
		+ " values (?,?,?,?,?,?,?,?,?,?,current_timestamp,?,current_timestamp)";
	private static final String UPDATE_CLAUSE = 	
		"set queue_name = ?,queue_name_lc = ?,description = ?,priority = ?,max_active_count = ?"
		+  ",default_queue = ?, status = ?, executing_system_name = ?"
		+  ", modified_by = ?,modified_on = current_timestamp";
	private static final String SELECT_CLAUSE = 
		"Select queue_id,queue_name,description,priority,max_active_count,default_queue,status" 
		+ ",executing_system_name" 
		+ ",created_by,created_on,modified_by,modified_on"
		+ " from";
	private static final String WHERE_CLAUSE_BY_ID = "where queue_id = ?";
	/**
	 * Name lookups go through the lowercase column, which makes them case-insensitive when
	 * queue_name_lc is kept in step with queue_name.
	 */
	private static final String WHERE_CLAUSE_BY_LNAME = "where queue_name_lc = ?";
	
	/**
	 * Find the job queue matching the name.
	 *
	 * @param name
	 * @return the matching job queue
	 *
	 * @throws DAOException
	 * @throws NoDataFoundException if no job queue matches
	 */
	protected static JobQueueVO findQueue(Connection con, String name) 
												throws DAOException, NoDataFoundException {
		PreparedStatement stmt = null;
		JobQueueVO vo = null;
		try {
			stmt = con.prepareStatement(SELECT_CLAUSE + " " + TABLE_NAME + " " + WHERE_CLAUSE_BY_LNAME);
			// The name is lowercased to match queue_name_lc; a null name throws a
			// NullPointerException here.
			stmt.setString(1, name.toLowerCase());
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				vo = mapJobQueue(rs);
			} else {
				// NoDataFoundException is thrown inside the try and is not an SQLException, so it
				// reaches the caller without being wrapped.
				throw new NoDataFoundException();
			}
		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			} else {
				throw new DAOException(e);
			}
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return vo;
	}
	
	/**
	 * Fetch the job queue matching the id.
	 *
	 * @param id
	 * @return the matching job queue
	 *
	 * @throws DAOException
	 * @throws NoDataFoundException if no job queue matches
	 */
	protected static JobQueueVO getQueue(Connection con, int id) 
												throws DAOException, NoDataFoundException {
		PreparedStatement stmt = null;
		JobQueueVO vo = null;
		try {
			stmt = con.prepareStatement(SELECT_CLAUSE + " " + TABLE_NAME + " " + WHERE_CLAUSE_BY_ID);
			stmt.setInt(1, id);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				vo = mapJobQueue(rs);
			} else {
				throw new NoDataFoundException();
			}
		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			} else {
				throw new DAOException(e);
			}
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return vo;
	}
	
	/**
	 * Return a List<JobQueueVO> of the job queue defined in the system.
	 *
	 * @return a List of JobQueueVOs, the List can be empty.
	 *
	 * @throws DAOException
	 */
	protected static List<JobQueueVO> getQueues(Connection con) 
		throws DAOException {
		PreparedStatement stmt = null;
		// The 5 is only an initial capacity; it does not limit how many queues are returned.
		List<JobQueueVO> retList = new ArrayList<JobQueueVO>(5);
		try {
			// No order by, so the order of the list depends on the database.
			stmt = con.prepareStatement(SELECT_CLAUSE + " " + TABLE_NAME);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				JobQueueVO vo = mapJobQueue(rs);
				retList.add(vo);
			}
		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			} else {
				throw new DAOException(e);
			}
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return retList;
	}	
	
	/**
	 * Inserts a job queue into the RDBMS repository.
	 *
	 * @return the id of the new record inserted.
	 *
	 * @throws DAOException if the job queue already exists in the repository.
	 */
	protected static int insertQueue(Connection con, JobQueueVO vo) 
			                                   throws DAOException {
		int recordId = -1;
		int paramIndex = 0;

		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(JobQueueDAOImpl.INSERT_PREFIX + " " + TABLE_NAME + " " + JobQueueDAOImpl.INSERT_CLAUSE);
			// The id is taken from the sequence before the insert runs; if the insert fails, that
			// value is simply not used.
			recordId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
			stmt.setInt(++paramIndex, recordId);
			stmt.setString(++paramIndex, vo.getName());
			// The lowercase copy must be written whenever the name is, or findQueue will miss the
			// queue.
			stmt.setString(++paramIndex, vo.getName().toLowerCase());
			// An empty description is stored as a space, and mapJobQueue turns it back into an
			// empty string.
			stmt.setString(++paramIndex, RDBMSUtilities.getEmptyStringAsSpace(vo.getDescription()));
            stmt.setInt(++paramIndex, vo.getPriority());
            stmt.setInt(++paramIndex, vo.getMaxActiveCount());
			stmt.setString(++paramIndex, RDBMSUtilities.getBooleanAsString(vo.isDefaultQueue()));
			stmt.setString(++paramIndex, vo.getStatus());
			stmt.setString(++paramIndex, vo.getExecutingSystemName());
			stmt.setString(++paramIndex, vo.getCreatedBy());
			stmt.setString(++paramIndex, vo.getModifiedBy());
			stmt.executeUpdate();
		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			} else {
				throw new DAOException(e);
			}
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	
		return recordId;
	}
	
	/**
	 * Updates a job queue in the RDBMS repository.
	 *
	 * @param vo The job queue to update.
	 *
	 * @throws DAOException if it cannot update the job queue,
	 */
	protected static void updateQueue(Connection con, JobQueueVO vo)
		                                              throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(UPDATE_PREFIX + " " + TABLE_NAME + " " + UPDATE_CLAUSE + " " + WHERE_CLAUSE_BY_ID);
			int idx = 0;
			stmt.setString(++idx, vo.getName());
			stmt.setString(++idx, vo.getName().toLowerCase());
			stmt.setString(++idx, RDBMSUtilities.getEmptyStringAsSpace(vo.getDescription()));
            stmt.setInt(++idx, vo.getPriority());
            stmt.setInt(++idx, vo.getMaxActiveCount());
			stmt.setString(++idx, RDBMSUtilities.getBooleanAsString(vo.isDefaultQueue()));
			stmt.setString(++idx, vo.getStatus());
			stmt.setString(++idx, vo.getExecutingSystemName());
			stmt.setString(++idx, vo.getModifiedBy());
			// The id is the last parameter because WHERE_CLAUSE_BY_ID comes after UPDATE_CLAUSE.
			stmt.setInt(++idx, vo.getId());
			// The update count is ignored, so a missing id passes with no error.
			stmt.executeUpdate();
		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			} else {
				throw new DAOException(e);
			}
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Deletes a job queue with the specified id.
	 *
	 * @param id The job queue id.
	 *
	 * @return The number of records deleted.
	 *
	 * @throws DAOException
	 */
	protected static int deleteQueue(Connection con,
		                             int id) 
										throws DAOException {
		int retVal = -1;
		
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(DELETE_PREFIX + " " + TABLE_NAME + " " + WHERE_CLAUSE_BY_ID);
			stmt.setInt(1, id);
			// Returns 0 when no queue has the id; the -1 start value is never returned, because
			// any failure throws instead.
			retVal = stmt.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}

		return retVal;
	}

	/**
	 * Returns the count of job queues in the system.
	 * @param con
	 * @return the number of job queues
	 * @throws DAOException
	 */
	protected static int getJobQueueCount(Connection con) throws DAOException {
		int retVal = 0;
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("select count(*) from " + TABLE_NAME);
			
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				retVal = rs.getInt(1);
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		return retVal;
	}
	
	/**
	 * Map the job queue rs row to a JobQueueVO.
	 *
	 * No record iteration is performed on the rs, just the row values are mapped.
	 *
	 * @param rs
	 * @return JobQueueVO
	 */
	private static JobQueueVO mapJobQueue(ResultSet rs) throws SQLException {
		int idx = 0;
		JobQueueVO vo = new JobQueueVO();
		// Indices follow the column order of SELECT_CLAUSE; queue_name_lc is not selected, so it
		// is not mapped.
		vo.setId(rs.getInt(++idx));
		vo.setName(rs.getString(++idx));
		vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++idx)));
        vo.setPriority(rs.getInt(++idx));
        vo.setMaxActiveCount(rs.getInt(++idx));
		// The reverse of the getBooleanAsString conversion used on write.
		vo.setDefaultQueue(RDBMSUtilities.getStringAsBoolean(rs.getString(++idx)));
		vo.setStatus(rs.getString(++idx));
		vo.setExecutingSystemName(rs.getString(++idx));
		vo.setCreatedBy(rs.getString(++idx));
		vo.setCreatedOn(rs.getTimestamp(++idx));
		vo.setModifiedBy(rs.getString(++idx));
		vo.setModifiedOn(rs.getTimestamp(++idx));
		return vo;
	}
}
