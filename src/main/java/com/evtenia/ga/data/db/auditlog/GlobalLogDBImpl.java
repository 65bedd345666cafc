/*
 * JDBC access to two tables: dpa_global_log, with one row per log holding id, version and status
 * code, and dpa_global_log_value, with key/value rows per log id. Each method prepares a statement
 * on the caller's connection, wraps any Throwable in DAOException with the original message, and
 * closes the statement in finally. None of them commits or closes the connection, so the caller
 * owns the transaction. The methods are protected and are reached through GlobalLogDAO in the same
 * package.
 */
package com.evtenia.ga.data.db.auditlog;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GlobalLogDBImpl {

	/**
	 * Deletes every value row for the log id; matching no rows is not an error.
	 */
	protected static void deleteGlobalLogValues(Connection conn, int logId) throws DAOException{
		
		PreparedStatement ps= null;
		try{          
   			
			ps = conn.prepareStatement("delete from dpa_global_log_value where log_id = ?");
			
			ps.setInt(1, logId);
   			
   			ps.executeUpdate();         
   			
   		} catch(Throwable x) {
   			throw new DAOException(x.getMessage(),x);
   		} finally {
   		    RDBMSDataSource.closeStatement(ps);
   		}
		
	}

	protected static void insertGlobalLogValues(Connection conn, int logId, Map<String, String> values) throws DAOException{
		
		PreparedStatement ps= null;
		try{          
   			
			// One prepared statement is reused for all entries, with parameters rebound on each
			// pass.
			ps = conn.prepareStatement("insert into dpa_global_log_value (log_id, log_key, log_value) values (?, ?, ?)");
			
			Iterator<Map.Entry<String,String>> iter = values.entrySet().iterator();
			
			// Each entry runs its own executeUpdate rather than a batch; if a later entry fails,
			// earlier rows remain inserted unless the caller rolls back. An empty map inserts
			// nothing.
			while(iter.hasNext()){
				
				// The index is reset to 0 for every entry, so the parameters always bind as 1 =
				// log id, 2 = key and 3 = value.
				int index = 0;
				
				Map.Entry<String,String> entry = iter.next();
				
				ps.setInt(++index, logId);
				
				String key = entry.getKey();
				
				ps.setString(++index, key);
				
				ps.setString(++index, entry.getValue());
				
				ps.executeUpdate();   
				
			}
   			
   		} catch(Throwable x) {
   			throw new DAOException(x.getMessage(),x);
   		} finally {
   		    RDBMSDataSource.closeStatement(ps);
   		}
		
	}

	protected static List<GlobalLogVO> getGlobalLogs(Connection conn) throws DAOException{
		
		PreparedStatement ps= null;
		ResultSet rs = null;
		try{          
   			
			// Newest log first, because the rows are ordered by log_id descending.
			ps = conn.prepareStatement("select log_id, log_version, status from dpa_global_log order by log_id desc");
			
			rs = ps.executeQuery();    
			
			// The capacity of 30 only presizes the list; any number of rows is read.
			List<GlobalLogVO> logs = new ArrayList<GlobalLogVO>(30);
			
			while(rs.next()){
				
				int index = 0;
				
				GlobalLogVO log = new GlobalLogVO();
				
				log.setId(rs.getInt(++index));
				
				log.setVersion(rs.getInt(++index));
				
				// The stored integer goes through GlobalLogStatus.parse; if parse throws, the
				// whole call fails with DAOException and no partial list is returned.
				log.setStatus(GlobalLogStatus.parse(rs.getInt(++index)));
				
				logs.add(log);
				
			}
			
			return logs;
			
   		} catch(Throwable x) {
   			throw new DAOException(x.getMessage(),x);
   		} finally {
   		    // Closing the statement also closes rs under JDBC rules.
   		    RDBMSDataSource.closeStatement(ps);
   		}
		
	}

	protected static void updateGlobalLog(Connection conn, GlobalLogVO log) throws DAOException{
		
		PreparedStatement ps= null;
		try{          
   			
			// Overwrites both version and status; an id with no row updates zero rows and raises
			// no error.
			ps = conn.prepareStatement("update dpa_global_log set log_version=?, status=? where log_id=?");
			
			int index = 0;
			
			ps.setInt(++index, log.getVersion());
			// A null status makes getCode throw, and the exception surfaces as DAOException.
			ps.setInt(++index, log.getStatus().getCode());
			ps.setInt(++index, log.getId());
			ps.executeUpdate();         
   			
   		} catch(Throwable x) {
   			throw new DAOException(x.getMessage(),x);
   		} finally {
   		    RDBMSDataSource.closeStatement(ps);
   		}
		
	}

	protected static void insertGlobalLog(Connection conn, GlobalLogVO log) throws DAOException{
		
		PreparedStatement ps= null;
		try{          
   			
			// The id is drawn from the sequence named dpa_global_log and set on the VO before the
			// insert runs, so the VO keeps the new id even if the insert then fails.
			int id = RDBMSDataSource.getNextIntForSequence("dpa_global_log");
			
			log.setId(id);
			
			// The insert has no column list, so the values bind by table column order: log_id,
			// log_version, status, the same order the select in getGlobalLogs reads.
			ps = conn.prepareStatement("insert into dpa_global_log values (?, ? ,?)");
			
			int index = 0;
			
			ps.setInt(++index, id);
			
			ps.setInt(++index, log.getVersion());
			
			ps.setInt(++index, log.getStatus().getCode());
			
			ps.executeUpdate();
   			
   		} catch(Throwable x) {
   			throw new DAOException(x.getMessage(),x);
   		} finally {
   		    RDBMSDataSource.closeStatement(ps);
   		}
		
	}

	/**
	 * Changes only the status code and leaves log_version as it is; an unknown log id updates zero
	 * rows without error.
	 */
	protected static void updateGlobalLogStatus(Connection conn, int logId, GlobalLogStatus status) throws DAOException{
		
		PreparedStatement ps= null;
		try{          
   			
			ps = conn.prepareStatement("update dpa_global_log set status=? where log_id=?");
			
			int index = 0;
			
			ps.setInt(++index, status.getCode());
			
			ps.setInt(++index, logId);
			
			ps.executeUpdate();         
   			
   		} catch(Throwable x) {
   			throw new DAOException(x.getMessage(),x);
   		} finally {
   		    RDBMSDataSource.closeStatement(ps);
   		}
		
	}

}
