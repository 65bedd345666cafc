package com.evtenia.ga.data.db.system;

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
 * This class contains all JDBC calls that are used to access data
 * stored in the active system table.
 * <p>
 */

public class ActiveSystemDAOImpl {

	/**
	 * Active systems update their updated_on field periodically.  If a system
	 * goes down then this will eventually be older than 'now' by a noticable
	 * amount.  Using this tolerance offset systems may be noticably late with
	 * an update and still be considered active.
	 */
	private final static int ACTIVE_SYSTEM_TIME_OFFSET = 15000;
	//15 seconds equal 15,000 millsecs

	/**
	 * This SQL statement attempts to retrieve a record for the the specified system.
	 * Arguments in order:
	 * <pre>
	 *   1   System name - Required
	 * </pre>
	 */   
	private final static String SELECT_ACTIVE_SYSTEMS =
		"select system_name, "+
				"system_address, "+
				"system_port, "+
				"system_updated_on, "+
				"system_role, "+
				"current_timestamp executed_on, "+
				"job_ready_status ";
	/**
	 * Every lookup by name uses system_name_lc, which insert fills with the lowered name, so names
	 * differing only in case resolve to one row.
	 */
	private final static String ACTIVE_SYSTEMS_TABLE   = "dpa_active_system";
	private final static String SELECT_BY_NAME =
			SELECT_ACTIVE_SYSTEMS + 
			" from " + ACTIVE_SYSTEMS_TABLE +
			" where system_name_lc=lower(?)";

	/**
	 * This SQL statement attempts to retrieve all configured systems.
	 * No arguments.
	 */   
	private final static String SELECT_ORDERED_ASC =
			SELECT_ACTIVE_SYSTEMS + 
			" from " + ACTIVE_SYSTEMS_TABLE +
			" order by system_name asc";

	/**
	 * This SQL statement attempts to retrieve all systems that are marked
	 * as ready to process jobs.
	 * No arguments.
	 */   
	private final static String SELECT_JOB_READY_TRUE =
			SELECT_ACTIVE_SYSTEMS + 
			" from " + ACTIVE_SYSTEMS_TABLE +
			" where job_ready_status='1' order by system_name asc";

	/**
	 * This SQL statement attempts to retrieve a record for the the specified 
	 * role.
	 * Arguments in order:
	 * <pre>
	 *   1   System role - Required
	 * </pre>
	 */   
	private final static String SELECT_BY_ROLE =
			SELECT_ACTIVE_SYSTEMS + 
			" from " + ACTIVE_SYSTEMS_TABLE +
			" where system_role = ? order by system_name asc";

	/**
	 * This SQL statement returns a count of active systems taking part
	 * in the cluster.
	 * Arguments in order:
	 * <pre>
	 *   1   System role to exclude - Required
	 * </pre>
	 */   
	private final static String COUNT_BY_NOT_ROLE =
			"select count(*) from dpa_active_system where system_role != ?";

	/**
	 * This SQL statement adds a record for the specified system name.
	 * Arguments in order:
	 * <pre>
	 *   1   System name - Required
	 *   2   System name - lower case. Required
	 *   3   System address - Required
	 *   4   System port - Required
	 *   5   Role - Required
	 * </pre>
	 */   
	private final static String INSERT =
			"insert into "+
					ACTIVE_SYSTEMS_TABLE +
					" (system_name, "+
					"system_name_lc, "+
					"system_address, "+
					"system_port, "+
					"system_role, "+
					"system_updated_on) "+
					"values(?, ?, ?, ?, ?, current_timestamp)";   

	/**
	 * This SQL statement attempts to delete all records for the the specified system.
	 * Arguments in order:
	 * <pre>
	 *   1   System name - Required
	 * </pre>
	 */   
	private final static String DELETE =
			"delete from "+ 
					ACTIVE_SYSTEMS_TABLE +
					" where system_name_lc=lower(?)";

	/**
	 * This SQL statement attempts to update the role and the update date for
	 * a specified system.
	 * Arguments in order:
	 * <pre>
	 *   1   Role - Required
	 *   2   System name - Required
	 * </pre>
	 */   
	private final static String UPDATE =
			"update "+
					ACTIVE_SYSTEMS_TABLE +
					" set system_role=?, "+  
					"system_updated_on=current_timestamp "+
					"where system_name_lc=lower(?)";

	/**
	 * This SQL statement attempts to update the job_ready_status for the
	 * specified system.  This update sets the status to TRUE.
	 * Arguments in order:
	 * <pre>
	 *   1   System name - Required
	 * </pre>
	 */   
	private final static String UPDATE_JOB_READY_TRUE =
			"update "+
					ACTIVE_SYSTEMS_TABLE +
					" set job_ready_status='1' "+  
					"where system_name_lc=lower(?)";

	/**
	 * This method retrieves details for the specified system name.
	 * @param con the connection to use in the data base transaction.
	 * @param activeSystem the active system object with system name property 
	 *                     set.
	 * @return  an active system object with all properties set.
	 * @throws DAOException thrown if a database or system error occurs.
	 */
	protected static ActiveSystemVO getDetails(Connection con, ActiveSystemVO activeSystem) 
			throws DAOException {
		// The select list order must match the positional reads in resultSetToActiveSystemVO;
		// inserting a column shifts every later index.
		ActiveSystemVO asvo = null;
		try (PreparedStatement pstmt = con.prepareStatement(SELECT_BY_NAME)) {
			pstmt.setString(1, activeSystem.getName());
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					asvo = resultSetToActiveSystemVO(rs);
				}
				else {
					// Thrown inside the try, but NoDataFoundException is not an SQLException, so
					// it escapes the catch and reaches the caller unwrapped.
					throw new NoDataFoundException("No Record(s) Found");
				}
			}
		}
		catch (SQLException err) {
			throw new DAOException(err);
		}
		return asvo;
	}

	/**
	 * This method retrieves details for all configured systems.
	 * @param con the connection to use in the data base transaction.
	 * @param includeInactive HACK: settings this to <code>false</code> only
	 *                        returns ACTIVE systems.  Passing <code>true</code>
	 *                        returns all systems regardless of active.
	 * @return  a list of configured systems.
	 * @throws DAOException thrown if a database or system error occurs.
	 */
	protected static List<ActiveSystemVO> getActiveSystems(Connection con, boolean includeInactive) 
			throws DAOException {
		//Initialize list return to at least one node.
		List<ActiveSystemVO> resultList = new ArrayList<>(1);
		try (PreparedStatement pstmt = con.prepareStatement(SELECT_ORDERED_ASC)) {
			try (ResultSet rs = pstmt.executeQuery()) {
				// The empty-table check happens before filtering, so an empty table throws while a
				// table of only inactive systems yields an empty list.
				if (rs.next()) {
					do {
						ActiveSystemVO asvo = resultSetToActiveSystemVO(rs);
						// Rows are always read; the includeInactive flag only decides whether
						// stale entries are dropped.
						if(includeInactive || asvo.isActive()) {
							resultList.add(asvo);
						}
					} while (rs.next());
				}
				else {
					throw new NoDataFoundException("No Record(s) Found");
				}
			}
		}
		catch (SQLException err) {
			throw new DAOException(err);
		}
		return resultList;
	}

	/**
	 * This method retrieves information about all DAS servers that are ready
	 * to accept incoming work.
	 * @param con the connection to use in the data base transaction.
	 * @return  a List contains ActiveSystems that have a ready status and that
	 *          have a current heart beat.
	 * @throws DAOException thrown if a database or system error occurs.
	 */
	protected static List<ActiveSystemVO> getJobReadySystems(Connection con) 
			throws DAOException {
		// No do/while with an empty-table exception here, so callers always get a list, possibly
		// empty.
		List<ActiveSystemVO> resultList = new ArrayList<>();
		try (PreparedStatement pstmt = con.prepareStatement(SELECT_JOB_READY_TRUE)) {
			try (ResultSet rs = pstmt.executeQuery()) {
				while(rs.next()) {
					ActiveSystemVO asvo = resultSetToActiveSystemVO(rs);
					if(asvo.isActive()) {
						resultList.add(asvo);
					}
				}
			}
		}
		catch (SQLException err) {
			throw new DAOException(err);
		}
		return resultList;
	}

	/**
	 * This method retrieves all systems with the specified cluster role.
	 * @param con the connection to use in the data base transaction.
	 * @param role the role of the desired systems.
	 * @return  a list of active systems.
	 * @throws DAOException thrown if a database or system error occurs.
	 */
	protected static List<ActiveSystemVO> getActiveSystems(Connection con, ActiveSystemRole role) 
			throws DAOException {
		//Initialize list return to at least one node.
		List<ActiveSystemVO> resultList = new ArrayList<>(1);
		try (PreparedStatement pstmt = con.prepareStatement(SELECT_BY_ROLE)) {
			// A null role fails here with a NullPointerException before any query runs.
			pstmt.setString(1, role.getCode());
			try (ResultSet rs = pstmt.executeQuery()) {
				//Build list.
				while(rs.next()) {
					ActiveSystemVO asvo = resultSetToActiveSystemVO(rs);
					if(asvo.isActive()) resultList.add(asvo);
				}
			}
		}
		catch (SQLException err) {
			throw new DAOException(err);
		}
		return resultList;
	}

	/**
	 * Returns the number of systems with any cluster role except the
	 * NOT_APPLICABLE value.
	 * @param con the connection to use in the data base transaction.
	 * @return  number of systems registered with this domain that have a 
			cluster role.
	 * @throws DAOException thrown if a database or system error occurs.
	 */
	protected static int getClusterCount(Connection con) throws DAOException {
		int result = 0;
		try (PreparedStatement ps = con.prepareStatement(COUNT_BY_NOT_ROLE)) {
			// The excluded code comes from the enum, so the stored letter and the query can never
			// drift apart.
			ps.setString(1, ActiveSystemRole.NOT_APPLICABLE.getCode());
			try (ResultSet rs = ps.executeQuery()) {
				// count(*) always yields one row; the guard only keeps the result at 0 if a driver
				// returns none.
				if (rs.next()) {
					result = rs.getInt(1);
				}
			}
		}
		catch (SQLException err) {
			throw new DAOException(err.getMessage(), err);
		}
		return result;
	}

	/**
	 * This method adds the an active system to the database
	 * @param con the connection to use in the data base transaction.
	 * @param asvo The active system object with all fields set.
	 * @return  The number of records inserted.
	 * @throws DataIntegrityException if a data integrity constraint has been 
	 *         breached.
	 * @throws DAOException thrown if a database or system error occurs.
	 */
	protected static int insert(Connection con, ActiveSystemVO asvo) throws DAOException {
		try (PreparedStatement pstmt = con.prepareStatement(INSERT)) {
			int i = 0;
			pstmt.setString(++i, asvo.getName());
			// The lower-case copy feeds the unique lookups by name; if it were left out, the WHERE
			// clauses in the other statements would not find this row.
			pstmt.setString(++i, asvo.getName().toLowerCase());
			pstmt.setString(++i, asvo.getAddress());
			pstmt.setInt(++i, asvo.getPort());
			pstmt.setString(++i, asvo.getRole().getCode());
			return pstmt.executeUpdate();
		}
		catch (SQLException err) {
			// A duplicate name is reported as DataIntegrityException so callers can tell an
			// existing registration apart from other database failures.
			if (RDBMSDataSource.isDataIntegrityException(err)) {
				throw new DataIntegrityException(err);
			}
			throw new DAOException(err);
		}
	} 

	/**
	 * This method deletes all records for a specified system.
	 * @param con the connection to use in the data base transaction.
	 * @param asvo The active system object with the system name field set.
	 * @return count of number of records deleted.  This will be 1 for successful
	 *         deletions or 0 for the specified system was not found.
	 * @throws DAOException thrown if a database or system error occurs.
	 */
	protected static int delete(Connection con, ActiveSystemVO asvo) throws DAOException {
		try (PreparedStatement pstmt = con.prepareStatement(DELETE)) {
			pstmt.setString(1, asvo.getName());
			int result = pstmt.executeUpdate();
			return result;
		}
		catch (SQLException err) {
			throw new DAOException(err.getMessage(), err);
		}
	}

	/**
	 * This method updates all mutable values of a specified system.  The only
	 * value that can change is the role.  Updating role automatically changes
	 * the last heart beat date.
	 * @param con the connection to use in the data base transaction.
	 * @param asvo The active system object specifying the system to update.
	 * @return  count of number of records updated.  This will be 1 for successful
	 *         updates.  An exception is thrown if the system was not found.
	 * @throws NoDataFoundException thrown if system to updated could not be 
	 *         found.
	 * @throws DAOException thrown if a database or system error occurs.
	 */   
	protected static int update(Connection con, ActiveSystemVO asvo) throws DAOException {
		try (PreparedStatement pstmt = con.prepareStatement(UPDATE)) {
			//new value for role
			int i = 0;
			pstmt.setString(++i, asvo.getRole().getCode());
			//where
			pstmt.setString(++i, asvo.getName());
			//update let caller know if successful
			int result = pstmt.executeUpdate();
			// Zero rows updated means no matching name; this is turned into an exception here,
			// whereas readyForJobs returns 0 for the same case.
			if (result < 1) {
				throw new NoDataFoundException("Specified row does not exist");
			}
			return result;
		}
		catch (SQLException err) {
			if (RDBMSDataSource.isDataIntegrityException(err)) {
				throw new DataIntegrityException(err);
			}
			throw new DAOException(err);
		}
	}

	/**
	 * This method updates the ready for jobs flag for the server only.
	 * @param con the connection to use in the data base transaction.
	 * @param server This Data Access Server's name.  Only this server
	 *        is updated.
	 * @return  count of number of records affected.  Result will be 1 for
	 *          a successful update action.  Result will be 0 for a failed
	 *          update or if the server cannot be found.
	 * @throws DAOException thrown if a database or system error occurs.
	 */   
	protected static int readyForJobs(Connection con, String server) throws DAOException {
		try (PreparedStatement pstmt = con.prepareStatement(UPDATE_JOB_READY_TRUE)) {
			pstmt.setString(1, server);
			int result = pstmt.executeUpdate();
			return result;
		}
		catch (SQLException err) {
			throw new DAOException(err);
		}
	}

	/**
	 * This private helper method constructs an ActiveSystemVO object from
	 * the data at the current record pointed to by the result set.
	 * @param rs the result set that we want to convert to an ActiveSystemVO
	 * @return  an active system VO object with all fields set.
	 * @throws SQLException thrown if an error occurs processing the result set.
	 */   
	private static ActiveSystemVO resultSetToActiveSystemVO (ResultSet rs) throws SQLException {
		ActiveSystemVO vo = new ActiveSystemVO();
		int i = 0;
		vo.setName(rs.getString(++i));
		vo.setAddress(rs.getString(++i));
		vo.setPort(rs.getInt(++i));
		vo.setUpdatedOn(rs.getTimestamp(++i));
		vo.setRole(ActiveSystemRole.parse(rs.getString(++i)));
		// Both timestamps come from the database, so node clock skew does not matter. For example,
		// with a heart beat at 10:00:00.000 and the query time at 10:00:14.999, 14.999 s is less
		// than the 15000 ms tolerance, so the system is active. At 10:00:15.000 it is inactive,
		// because the comparison is strict.
		vo.setActive((rs.getTimestamp(++i).getTime() - ACTIVE_SYSTEM_TIME_OFFSET) < vo.getUpdatedOn().getTime());
		// A null or unrecognised flag string is handled by the utility, because job_ready_status
		// is not set on insert.
		vo.setJobReadyStatus(
				RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		return vo;
	}

}
