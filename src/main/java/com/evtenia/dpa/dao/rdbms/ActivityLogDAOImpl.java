/*
 * Reads one user's activity records from one of seven audit-log tables, picked by a numeric
 * listener type, and returns either a page of them as ActivityLogVO objects or their count. The
 * two public methods only dispatch. Each private method builds its SQL from a fixed table name, an
 * optional severity IN list and, for lists, an ORDER BY checked against a sort-column set. It then
 * binds the user, the time window and the severities in that same order. List paging is done in
 * Java by skipping rows of the full ordered result, and one positional mapper turns each row into
 * a VO.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.ActivityLogDAO;
import com.evtenia.dpa.dao.ActivityLogVO;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields, and each call opens and closes its own connection, so results depend
 * only on the arguments and the database contents.
 */
public class ActivityLogDAOImpl implements ActivityLogDAO {
	
	/**
	 * Private, so the only instance is the one built by the holder class below.
	 */
	private ActivityLogDAOImpl(){
		
	}
	
	/**
	 * The JVM initializes this nested class the first time getInstance reads INSTANCE, so the
	 * instance is created lazily and only once, with no explicit locking.
	 */
	private static class ActivityLogDAOImplHolder{
		public final static ActivityLogDAOImpl INSTANCE = new ActivityLogDAOImpl();
	}
	
    /**
     * Returns the same instance on every call.
     */
    public final static ActivityLogDAOImpl getInstance() {
        return ActivityLogDAOImplHolder.INSTANCE;
    }
    
	/**
	 * Matches exact listener-type values, each a single power of two, so a combined value such as
	 * 3 matches no branch and yields an empty list rather than a merged result. startRow is the
	 * number of ordered rows to skip and endRow the number to keep after that, with -1 meaning no
	 * limit; both pass through unchanged.
	 */
	@Override
	public List<ActivityLogVO> getActivityLogs(int listenerType,
			Timestamp startTime, Timestamp endTime, int userId, String[] severityArray, 
			String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException {
		
		// Dispatch to the query for the given listener type
		if(listenerType == 1){ // HTTPS
			return getGHTTPSActivityByWebuser(startTime, endTime, userId, severityArray, orderByCol, orderByWay, startRow, endRow);
		}else if(listenerType == 2){ // FTP
			return getGFTPActivityByWebuser(startTime, endTime, userId, severityArray, orderByCol, orderByWay, startRow, endRow);
		}else if(listenerType == 4){ // FTPS
			return getGFTPSActivityByWebuser(startTime, endTime, userId, severityArray, orderByCol, orderByWay, startRow, endRow);
		}else if(listenerType == 8){ // SFTP
			return getGSFTPActivityByWebuser(startTime, endTime, userId, severityArray, orderByCol, orderByWay, startRow, endRow);
		}else if(listenerType == 16){  // AS2
			return getAS2ActivityByWebuser(startTime, endTime, userId, severityArray, orderByCol, orderByWay, startRow, endRow);
		}else if(listenerType == 256){  // AS4
			return getAS4ActivityByWebuser(startTime, endTime, userId, severityArray, orderByCol, orderByWay, startRow, endRow);
		}else if(listenerType == 32){  // GoFast
			return getGoFastActivityByWebuser(startTime, endTime, userId, severityArray, orderByCol, orderByWay, startRow, endRow);
		}else{
			// An unrecognized type returns an empty list, while a recognized type whose query
			// matches nothing ends in an exception instead, so callers see the two cases
			// differently.
			return new ArrayList<ActivityLogVO>();
		}
	}
	
	
	/**
	 * GoFast listing, reading dpa_gofast_audit_log; apart from the table, its steps match the
	 * other non-AS list methods.
	 */
	private List<ActivityLogVO> getGoFastActivityByWebuser(Timestamp startTime, Timestamp endTime, int userId, 
			String[] severityArray, String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException {
		// Declared outside the try so the finally block can release whatever was actually opened.
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			// Runs before a connection is taken, because orderByCol and orderByWay are spliced
			// into the SQL text rather than bound as parameters. This table uses the general
			// audit-log sort-column set.
			RDBMSUtilities.validateOrderBy(AuditLogSortColumns.getInstance(), orderByCol, orderByWay);
			conn = RDBMSDataSource.getConnection();
			// The time window is half-open: a row stamped exactly at startTime is included and one
			// stamped at endTime is not. The order of these seven columns fixes the positions that
			// currentRowToLogVO reads.
			String sqlStr = "select event_id, start_time, severity, event_type, remote_ip, virtual_path, file_size from dpa_gofast_audit_log where user_id=? and start_time>=? and start_time<? ";
			// A two-element array appends "and severity in(?, ?) ", one placeholder per element.
			// Any array of three or more entries skips the filter whatever values it holds.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				sqlStr += "and severity in(";
				for (int i=0; i<severityArray.length; i++) {
					sqlStr += "?";
					// Puts a comma after every placeholder except the last.
					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }
				}
				sqlStr += ") ";
			}
			// ORDER BY goes last, after the optional severity clause, so the WHERE conditions stay
			// together.
			sqlStr += "order by " + orderByCol + " " + orderByWay;
			stmt = conn.prepareStatement(sqlStr);
			
			// Placeholders are numbered in the order the SQL was built: 1 is the user, 2 and 3 the
			// window bounds, and severities start at 4. Reordering the SQL clauses means
			// reordering these binds.
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			// This must be the same length test used while building the SQL, so that the number of
			// bound values equals the number of placeholders.
			if (severityArray.length < 3) {
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			// Fetches the whole ordered match set; the page is cut out of it below.
			ResultSet rslt = stmt.executeQuery();
			
			// This first next() both detects an empty result and moves onto row one, which is why
			// the loop below is a do-while.
			if (!rslt.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }
			
			// The capacity of 20 is only a sizing hint; the list grows past it as needed.
			List<ActivityLogVO> list = new ArrayList<ActivityLogVO>(20); 
			int rowCount = 0;
			int records = 0;
			
			// With startRow=20 and endRow=10, the first 20 passes only raise rowCount. Their
			// continue jumps straight to rslt.next(), so rows 21 to 30 are mapped and the loop
			// stops when records reaches 10. With endRow=0 one row is still added, because the
			// limit is checked after adding.
			do {
				if (rowCount < startRow) {
					++rowCount;
					continue;
				}
				list.add(this.currentRowToLogVO(rslt));
				++records;
				// endRow is compared with the number of rows kept, not with a row index, so it
				// acts as a page size; -1 turns the limit off.
				if (records >= endRow && endRow!=-1) {
                    break;
                }
			} while (rslt.next());
			
			// If startRow is at least the number of matching rows, every row is skipped and the
			// list comes back empty rather than throwing.
			return list;
		} catch (SQLException ex) {
			throw new DAOException(ex);
		} finally {
			// Runs whether the query returns or throws, including when the failure came before the
			// connection or statement existed.
			RDBMSDataSource.close(conn, stmt);
		}
		
	}
	
	/**
	 * HTTPS listing, reading dpa_ghttps_audit_log; the steps match the GoFast listing.
	 */
	private List<ActivityLogVO> getGHTTPSActivityByWebuser(Timestamp startTime, Timestamp endTime, int userId, 
			String[] severityArray, String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			RDBMSUtilities.validateOrderBy(AuditLogSortColumns.getInstance(), orderByCol, orderByWay);
			conn = RDBMSDataSource.getConnection();
			// Same seven-column select and half-open window as the other non-AS tables, so the
			// shared mapper applies.
			String sqlStr = "select event_id, start_time, severity, event_type, remote_ip, virtual_path, file_size from dpa_ghttps_audit_log where user_id=? and start_time>=? and start_time<? ";
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				sqlStr += "and severity in(";
				for (int i=0; i<severityArray.length; i++) {
					sqlStr += "?";
					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }
				}
				sqlStr += ") ";
			}
			// Only reached after the validation at the top of this method has accepted both sort
			// values.
			sqlStr += "order by " + orderByCol + " " + orderByWay;
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			// Must mirror the clause-building test above, or the bind count and the placeholder
			// count diverge.
			if (severityArray.length < 3) {
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			// The guard also positions the cursor on the first row for the do-while.
			if (!rslt.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }
		
			List<ActivityLogVO> list = new ArrayList<ActivityLogVO>(20); 
			int rowCount = 0;
			int records = 0;
			
			do {
				// Skipped rows are consumed by the loop condition's next() call, not here.
				if (rowCount < startRow) {
					++rowCount;
					continue;
				}
				list.add(this.currentRowToLogVO(rslt));
				++records;
				// Stops once a page of endRow rows is collected unless endRow is -1.
				if (records >= endRow && endRow!=-1) {
                    break;
                }
			} while (rslt.next());
			
			return list;
		} catch (SQLException ex) {
			throw new DAOException(ex);
		} finally {
			// Releases the connection and statement on both success and failure.
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * FTP listing, reading dpa_gftp_audit_log with the general sort-column set.
	 */
	private List<ActivityLogVO> getGFTPActivityByWebuser(Timestamp startTime, Timestamp endTime, int userId, 
			String[] severityArray, String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			RDBMSUtilities.validateOrderBy(AuditLogSortColumns.getInstance(), orderByCol, orderByWay);
			conn = RDBMSDataSource.getConnection();
			String sqlStr = "select event_id, start_time, severity, event_type, remote_ip, virtual_path, file_size from dpa_gftp_audit_log where user_id=? and start_time>=? and start_time<? ";
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				sqlStr += "and severity in(";
				for (int i=0; i<severityArray.length; i++) {
					sqlStr += "?";
					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }
				}
				sqlStr += ") ";
			}
			// Sort text was validated before the connection was taken.
			sqlStr += "order by " + orderByCol + " " + orderByWay;
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			// Executes the whole ordered query; paging follows in the loop.
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }
			
			List<ActivityLogVO> list = new ArrayList<ActivityLogVO>(20); 
			int rowCount = 0;
			int records = 0;
			
			// Same skip-then-collect paging as the other list methods: startRow rows are dropped,
			// then up to endRow are kept.
			do {
				if (rowCount < startRow) {
					++rowCount;
					continue;
				}
				list.add(this.currentRowToLogVO(rslt));
				++records;
				if (records >= endRow && endRow!=-1) {
                    break;
                }
			} while (rslt.next());
			
			return list;
		} catch (SQLException ex) {
			// Wraps SQL failures so callers only deal with DAOException for database errors.
			throw new DAOException(ex);
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * FTPS listing, reading dpa_gftps_audit_log; otherwise it matches the FTP listing.
	 */
	private List<ActivityLogVO> getGFTPSActivityByWebuser(Timestamp startTime, Timestamp endTime, int userId, 
			String[] severityArray, String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			RDBMSUtilities.validateOrderBy(AuditLogSortColumns.getInstance(), orderByCol, orderByWay);
			conn = RDBMSDataSource.getConnection();
			String sqlStr = "select event_id, start_time, severity, event_type, remote_ip, virtual_path, file_size from dpa_gftps_audit_log where user_id=? and start_time>=? and start_time<? ";
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				sqlStr += "and severity in(";
				for (int i=0; i<severityArray.length; i++) {
					sqlStr += "?";
					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }
				}
				sqlStr += ") ";
			}
			// ORDER BY is appended after the severity clause so the WHERE conditions stay
			// contiguous.
			sqlStr += "order by " + orderByCol + " " + orderByWay;
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			// All matching rows are returned by the database; paging happens client-side.
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }
			
			List<ActivityLogVO> list = new ArrayList<ActivityLogVO>(20); 
			int rowCount = 0;
			int records = 0;
			
			// rowCount counts only skipped rows and records only kept rows; the two counters never
			// overlap.
			do {
				if (rowCount < startRow) {
					++rowCount;
					continue;
				}
				list.add(this.currentRowToLogVO(rslt));
				++records;
				if (records >= endRow && endRow!=-1) {
                    break;
                }
			} while (rslt.next());
			
			return list;
		} catch (SQLException ex) {
			throw new DAOException(ex);
		} finally {
			// Releases resources whichever way the try block exits.
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * SFTP listing, reading dpa_gsftp_audit_log; the rest matches the other non-AS listings.
	 */
	private List<ActivityLogVO> getGSFTPActivityByWebuser(Timestamp startTime, Timestamp endTime, int userId, 
			String[] severityArray, String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			RDBMSUtilities.validateOrderBy(AuditLogSortColumns.getInstance(), orderByCol, orderByWay);
			conn = RDBMSDataSource.getConnection();
			String sqlStr = "select event_id, start_time, severity, event_type, remote_ip, virtual_path, file_size from dpa_gsftp_audit_log where user_id=? and start_time>=? and start_time<? ";
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				sqlStr += "and severity in(";
				for (int i=0; i<severityArray.length; i++) {
					sqlStr += "?";
					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }
				}
				sqlStr += ") ";
		
			}	
			
			// Appended last so the ORDER BY follows every WHERE condition, including an optional
			// severity list.
			sqlStr += "order by " + orderByCol + " " + orderByWay;
			stmt = conn.prepareStatement(sqlStr);
			
			// Bind positions follow the SQL order: user, start, end, then severities.
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }
			
			List<ActivityLogVO> list = new ArrayList<ActivityLogVO>(20); 
			int rowCount = 0;
			int records = 0;
			
			// The same paging applies here; endRow=-1 keeps every row after the skipped ones.
			do {
				if (rowCount < startRow) {
					++rowCount;
					continue;
				}
				list.add(this.currentRowToLogVO(rslt));
				++records;
				if (records >= endRow && endRow!=-1) {
                    break;
                }
			} while (rslt.next());
			
			return list;
		} catch (SQLException ex) {
			throw new DAOException(ex);
		} finally {
			// Runs on success and on failure alike.
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * AS2 listing, which joins each log row with its file rows.
	 */
	private List<ActivityLogVO> getAS2ActivityByWebuser(Timestamp startTime, Timestamp endTime, int userId, 
			String[] severityArray, String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			// AS2 uses its own sort-column set, since its result comes from a join of two tables.
			RDBMSUtilities.validateOrderBy(AS2AuditLogSortColumns.getInstance(), orderByCol, orderByWay);
			conn = RDBMSDataSource.getConnection();
			// event_id is qualified with l because both joined tables carry that column, so a bare
			// name would be ambiguous. The left outer join keeps events that have no file row, and
			// an event with several file rows comes back once per file row.
			String sqlStr = "select l.event_id, start_time, severity, event_type, remote_ip, virtual_path, file_size from dpa_as2_audit_log l left outer join dpa_as2_audit_log_file f on l.event_id = f.event_id where user_id=? and start_time>=? and start_time<? ";
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				sqlStr += "and severity in(";
				for (int i=0; i<severityArray.length; i++) {
					sqlStr += "?";
					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }
				}
				sqlStr += ") ";
		
			}	
			
			// The sort column, validated above, must be one the joined query can resolve.
			sqlStr += "order by " + orderByCol + " " + orderByWay;
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			// Binding mirrors the clause built above: positions 4 onward hold the severities.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }
			
			List<ActivityLogVO> list = new ArrayList<ActivityLogVO>(20); 
			int rowCount = 0;
			int records = 0;
			
			// Paging counts joined rows, so one event with several file rows can fill several
			// slots of a page.
			do {
				if (rowCount < startRow) {
					++rowCount;
					continue;
				}
				list.add(this.currentRowToLogVO(rslt));
				++records;
				if (records >= endRow && endRow!=-1) {
                    break;
                }
			} while (rslt.next());
			
			return list;
		} catch (SQLException ex) {
			// Database errors surface as DAOException.
			throw new DAOException(ex);
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * AS4 listing, built like the AS2 one but on the as4 log and file tables.
	 */
	private List<ActivityLogVO> getAS4ActivityByWebuser(Timestamp startTime, Timestamp endTime, int userId, 
			String[] severityArray, String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			// Validated against the AS4 sort-column set rather than the general one.
			RDBMSUtilities.validateOrderBy(AS4AuditLogSortColumns.getInstance(), orderByCol, orderByWay);
			conn = RDBMSDataSource.getConnection();
			// Left outer join: events without file rows still appear once, and events with several
			// file rows appear once per file row.
			String sqlStr = "select l.event_id, start_time, severity, event_type, remote_ip, virtual_path, file_size from dpa_as4_audit_log l left outer join dpa_as4_audit_log_file f on l.event_id = f.event_id where user_id=? and start_time>=? and start_time<? ";
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				sqlStr += "and severity in(";
				for (int i=0; i<severityArray.length; i++) {
					sqlStr += "?";
					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }
				}
				sqlStr += ") ";
		
			}	
			
			sqlStr += "order by " + orderByCol + " " + orderByWay;
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			// Keeps the bind count equal to the placeholder count for the IN list.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }
			
			List<ActivityLogVO> list = new ArrayList<ActivityLogVO>(20); 
			int rowCount = 0;
			int records = 0;
			
			// Same skip-then-collect paging as the AS2 listing.
			do {
				if (rowCount < startRow) {
					++rowCount;
					continue;
				}
				list.add(this.currentRowToLogVO(rslt));
				++records;
				if (records >= endRow && endRow!=-1) {
                    break;
                }
			} while (rslt.next());
			
			return list;
		} catch (SQLException ex) {
			throw new DAOException(ex);
		} finally {
			// Releases the connection and statement after every outcome.
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	
	/**
	 * Get an ActivityLogVO from the current row of the ResultSet
	 * 
	 * @param rslt
	 * @return ActivityLogVO
	 * @throws SQLException
	 */
	private ActivityLogVO currentRowToLogVO(ResultSet rslt) throws SQLException {
		
		// Positions 1 to 7 follow the select-list order shared by every list query, so adding or
		// reordering a selected column means updating this mapper too.
		ActivityLogVO vo = new ActivityLogVO();
		int position = 0;
		vo.setEventId(rslt.getLong(++position));
		vo.setStartTime(rslt.getTimestamp(++position));
		// Only the first character of the severity text is kept. A SQL NULL or empty value here
		// throws rather than producing a VO.
		vo.setSeverity(rslt.getString(++position).charAt(0));
		vo.setEventType(rslt.getInt(++position));
		vo.setRemoteIPAddress(rslt.getString(++position));
		vo.setVirtualPath(rslt.getString(++position));
		// JDBC getLong returns 0 for SQL NULL, so a row with no size value maps to a size of 0.
		vo.setFileSize(rslt.getLong(++position));
		
		return vo;
	}
	
	/**
	 * Uses the same type-to-table mapping as getActivityLogCount's list counterpart but neither
	 * sorts nor pages; an unknown listener type counts as 0.
	 */
	@Override
	public int getActivityLogCount(int listenerType, Timestamp startTime, Timestamp endTime,
			int userId, String[] severityArray) throws DAOException {
		// Dispatch to the count query for the given listener type
				if(listenerType == 1){ // HTTPS
					return getGHTTPSActivityByWebuserCount(startTime, endTime, userId, severityArray);
				}else if(listenerType == 2){ // FTP
					return getGFTPActivityByWebuserCount(startTime, endTime, userId, severityArray);
				}else if(listenerType == 4){ // FTPS
					return getGFTPSActivityByWebuserCount(startTime, endTime, userId, severityArray);
				}else if(listenerType == 8){ // SFTP
					return getGSFTPActivityByWebuserCount(startTime, endTime, userId, severityArray);
				}else if(listenerType == 16){ // AS2
					return getAS2ActivityByWebuserCount(startTime, endTime, userId, severityArray);	
				}else if(listenerType == 256){ // AS4						
					return getAS4ActivityByWebuserCount(startTime, endTime, userId, severityArray);	
				}else if(listenerType == 32){ // GoFast
					return getGoFastActivityByWebuserCount(startTime, endTime, userId, severityArray);					
				}else{
					return 0;
				}
	}
	
	/**
	 * GoFast count. It takes no sort arguments, so it skips the order-by validation done by the
	 * list methods.
	 */
	private int getGoFastActivityByWebuserCount(Timestamp startTime, Timestamp endTime, int userId, String[] severityArray) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			// count(event_id) counts non-null event_id values among the rows matching the same
			// window and user filter as the list query.
			String sqlStr = "select count(event_id) from dpa_gofast_audit_log where user_id=? and start_time>=? and start_time<? ";

			// Builds the identical severity clause, so the count agrees with the number of rows
			// the GoFast list query would return before paging.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition

				sqlStr += "and severity in(";

				for (int i=0; i<severityArray.length; i++) {

					sqlStr += "?";

					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }

				}

				sqlStr += ") ";

			}
			
			// No ORDER BY is added, because the count has no use for it.
			stmt = conn.prepareStatement(sqlStr);
			
			// Same bind order as the list queries: user, window start, window end, then
			// severities.
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			// A COUNT without GROUP BY returns one row even when nothing matches, with value 0.
			ResultSet rslt = stmt.executeQuery();
			
			// This only triggers if no row at all comes back.
			if (!rslt.next()) {
                throw new NoDataFoundException("Nothing to count.");
            }
			
			// Reads the single aggregate column.
			return rslt.getInt(1);
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * HTTPS count over dpa_ghttps_audit_log, using the filter built by the HTTPS list query.
	 */
	private int getGHTTPSActivityByWebuserCount(Timestamp startTime, Timestamp endTime, int userId, String[] severityArray) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			String sqlStr = "select count(event_id) from dpa_ghttps_audit_log where user_id=? and start_time>=? and start_time<? ";

			// Must build the same severity clause as the HTTPS listing for totals and pages to
			// agree.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition

				sqlStr += "and severity in(";

				for (int i=0; i<severityArray.length; i++) {

					sqlStr += "?";

					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }

				}

				sqlStr += ") ";

			}
			
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("Nothing to count.");
            }
			
			// A result of 0 means no rows matched; it is not an error.
			return rslt.getInt(1);
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * FTP count over dpa_gftp_audit_log.
	 */
	private int getGFTPActivityByWebuserCount(Timestamp startTime, Timestamp endTime, int userId, String[] severityArray) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			String sqlStr = "select count(event_id) from dpa_gftp_audit_log where user_id=? and start_time>=? and start_time<? ";

			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition

				sqlStr += "and severity in(";

				for (int i=0; i<severityArray.length; i++) {

					sqlStr += "?";

					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }

				}

				sqlStr += ") ";

			}
			
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			
			// Binds severities only when the IN list was added above.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("Nothing to count.");
            }
			
			return rslt.getInt(1);
		} catch (Throwable t) {
			// All failures, SQL or otherwise, leave as DAOException.
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * FTPS count over dpa_gftps_audit_log.
	 */
	private int getGFTPSActivityByWebuserCount(Timestamp startTime, Timestamp endTime, int userId, String[] severityArray) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			String sqlStr = "select count(event_id) from dpa_gftps_audit_log where user_id=? and start_time>=? and start_time<? ";

			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition

				sqlStr += "and severity in(";

				for (int i=0; i<severityArray.length; i++) {

					sqlStr += "?";

					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }

				}

				sqlStr += ") ";

			}
			
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			
			// Keeps the bound values aligned with the placeholders from the clause built above.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("Nothing to count.");
            }
			
			return rslt.getInt(1);
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			// Releases the connection and statement after every outcome.
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * SFTP count over dpa_gsftp_audit_log.
	 */
	private int getGSFTPActivityByWebuserCount(Timestamp startTime, Timestamp endTime, int userId, String[] severityArray) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			String sqlStr = "select count(event_id) from dpa_gsftp_audit_log where user_id=? and start_time>=? and start_time<? ";

			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition

				sqlStr += "and severity in(";

				for (int i=0; i<severityArray.length; i++) {

					sqlStr += "?";

					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }

				}

				sqlStr += ") ";

			}
			
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("Nothing to count.");
            }
			
			// Returns the aggregate from the only result row.
			return rslt.getInt(1);
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * AS2 count over the same join as the AS2 listing.
	 */
	private int getAS2ActivityByWebuserCount(Timestamp startTime, Timestamp endTime, int userId, String[] severityArray) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			// The count runs over joined rows, so an event with three file rows counts three,
			// matching how many rows the AS2 listing returns for it.
			String sqlStr = "select count(l.event_id) from dpa_as2_audit_log l left outer join dpa_as2_audit_log_file f on l.event_id = f.event_id where user_id=? and start_time>=? and start_time<? ";

			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition

				sqlStr += "and severity in(";

				for (int i=0; i<severityArray.length; i++) {

					sqlStr += "?";

					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }

				}

				sqlStr += ") ";

			}
			
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			
			// Positions 4 onward hold the severities, as in the listing.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("Nothing to count.");
            }
			
			return rslt.getInt(1);
		} catch (Throwable t) {
			// Every failure is rethrown as DAOException.
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * AS4 count over the same join as the AS4 listing.
	 */
	private int getAS4ActivityByWebuserCount(Timestamp startTime, Timestamp endTime, int userId, String[] severityArray) throws DAOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = RDBMSDataSource.getConnection();
			// Like the AS2 count, this counts joined rows, not distinct events.
			String sqlStr = "select count(l.event_id) from dpa_as4_audit_log l left outer join dpa_as4_audit_log_file f on l.event_id = f.event_id where user_id=? and start_time>=? and start_time<? ";

			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition

				sqlStr += "and severity in(";

				for (int i=0; i<severityArray.length; i++) {

					sqlStr += "?";

					if (i < severityArray.length - 1 ) {
                        sqlStr += ", ";
                    }

				}

				sqlStr += ") ";

			}
			
			stmt = conn.prepareStatement(sqlStr);
			
			int position = 0;
			stmt.setInt(++position, userId);
			stmt.setTimestamp(++position, startTime);
			stmt.setTimestamp(++position, endTime);
			
			// Binds severities only when the IN list was added.
			if (severityArray.length < 3) { // it's 3 if severity = ALL, so don't need the line condition
				for (int i=0; i<severityArray.length; i++) {
					stmt.setString(++position, severityArray[i]);
				}
			}
			
			ResultSet rslt = stmt.executeQuery();
			
			if (!rslt.next()) {
                throw new NoDataFoundException("Nothing to count.");
            }
			
			// Returns the joined-row total.
			return rslt.getInt(1);
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			// Releases the connection and statement after every outcome.
			RDBMSDataSource.close(conn, stmt);
		}
	}

	

}
