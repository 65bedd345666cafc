/*
 * Maps system names to integer event keys in the dpa_system_event_map table and finds the highest
 * event ID a key has already used across the audit and trigger log tables. Each event key owns a
 * block of IDs from key × 10^16 up to that value plus 10^16 − 1, and getLastEventId searches that
 * block in every listed log table. getNextEventKey issues the next key, insert stores a name with
 * its key, and the lookups translate in either direction through the lowercased system_name_lc
 * column. Every method uses the caller's connection and closes only its own statement.
 */
package com.evtenia.ga.data.db.system;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SystemEventMapDAOImpl
{

	/**
	 * Key that getNextEventKey returns when the map table has no rows.
	 */
	private static final int FIRST_EVENT_KEY = 100;
	private static final long MIN_MULTIPLIER = 10000000000000000l; 
	private static final long MAX_ADDITION = 9999999999999999l;
	
	/**
	 * Pairs of ID column and table name that getLastEventId searches; both are formatted into the
	 * SQL text rather than bound, so they are used verbatim.
	 */
	private static final String[][] AUDIT_LOG_TABLES = {
		{"event_id", "dpa_as2_audit_log"},
		{"event_id", "dpa_as4_audit_log"},
		{"entry_id", "dpa_gd_audit_log"},
		{"event_id", "dpa_gftp_audit_log"},
		{"event_id", "dpa_gftps_audit_log"},
		{"event_id", "dpa_ghttps_audit_log"},
		{"event_id", "dpa_gofast_audit_log"},
		{"event_id", "dpa_gsftp_audit_log"},
		{"trg_event_id", "dpa_trigger_log"},
		{"event_id", "dpa_pesit_audit_log"}
	};
	
	protected static long getLastEventId(Connection con, int eventKey) throws DAOException
	{
		// For key 100, start is 10^18 and end is 10^18 + 9,999,999,999,999,999, the last ID before
		// key 101's block; the product exceeds Long.MAX_VALUE and wraps for keys above 922.
		long start = MIN_MULTIPLIER * eventKey;
		long end = start + MAX_ADDITION;		
		// Starting at start means a key with no logged events yields the first ID of its block,
		// not zero.
		long last = start;
		
		String sql = "select %1$s from %2$s where %1$s between ? and ? order by %1$s desc";
		
		for(String[] table : AUDIT_LOG_TABLES)
		{
			PreparedStatement stmt = null;
			
			try
			{
				stmt = con.prepareStatement(String.format(sql, table[0], table[1]));
				
				int index = 0;
				stmt.setLong(++index, start);
				stmt.setLong(++index, end);
				
				ResultSet rs = stmt.executeQuery();
				
				// Rows are sorted descending, so the first row is this table's highest ID in the
				// block; the running maximum keeps the highest across all tables.
				if(rs.next())
				{
					long value = rs.getLong(1);
					
					if(value > last)
					{
						last = value;
					}
				}
			}
			catch(SQLException e)
			{
				throw new DAOException(e);
			}
			finally
			{
				RDBMSDataSource.closeStatement(stmt);
			}
		}
		
		return last;
	}
	
	protected static String getSystemName(Connection con, int eventKey) throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = con.prepareStatement("select system_name from dpa_system_event_map where event_key=?");
			
			stmt.setInt(1, eventKey);
			
			ResultSet rs = stmt.executeQuery();

			// A missing mapping raises NoDataFoundException, which propagates as is because only
			// SQLException is wrapped.
			if(!rs.next())
			{
				throw new NoDataFoundException("No Record(s) Found");	
			}
			
			int index = 0;
			
			return rs.getString(++index);
		}
		catch(SQLException e)
        {
            throw new DAOException(e);
        }
		finally
        {
            RDBMSDataSource.closeStatement(stmt);
        }
	}

	protected static int getSystemEventKey(Connection con, String systemName) throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			// Lowercases in Java with the default locale, while getEventKey and insert use the
			// database's lower(); a null name throws NullPointerException before any query runs.
			stmt = con.prepareStatement("select event_key from dpa_system_event_map where system_name_lc=?");
			
			stmt.setString(1, systemName.toLowerCase());
			
			ResultSet rs = stmt.executeQuery();

			if(!rs.next())
			{
				throw new NoDataFoundException("No Record(s) Found");	
			}
			
			int index = 0;
			
			return rs.getInt(++index);
		}
		catch(SQLException e)
        {
            throw new DAOException(e);
        }
		finally
        {
            RDBMSDataSource.closeStatement(stmt);
        }
	}
	
	protected static int getEventKey(Connection con, String systemId) throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			// Same lookup as getSystemEventKey, but the database does the lowercasing, as insert
			// does when filling system_name_lc.
			stmt = con.prepareStatement("select event_key from dpa_system_event_map where system_name_lc=lower(?)");
			
			stmt.setString(1, systemId);
			
			ResultSet rs = stmt.executeQuery();

			if(!rs.next())
			{
				throw new NoDataFoundException("No Record(s) Found");	
			}
			
			int index = 0;
			
			return rs.getInt(++index);
		}
		catch(SQLException e)
        {
            throw new DAOException(e);
        }
		finally
        {
            RDBMSDataSource.closeStatement(stmt);
        }
	}

	protected static void insert(Connection con, String systemName, int eventKey) throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			// The name is bound twice: once as given, and once lowercased into system_name_lc, the
			// column the lookups search.
			stmt = con.prepareStatement("insert into dpa_system_event_map (system_name, system_name_lc, event_key) values(?, lower(?), ?)");
			
			int index = 0;
			stmt.setString(++index, systemName);
			stmt.setString(++index, systemName);
			stmt.setInt(++index, eventKey);
			
			stmt.executeUpdate();
		}
		catch(SQLException e)
        {
            // Errors the data source classifies as integrity violations surface as
            // DataIntegrityException, separate from other database errors.
            if(RDBMSDataSource.isDataIntegrityException(e))
            {
                throw new DataIntegrityException(e);
            }
            throw new DAOException(e);
        }
		finally
        {
            RDBMSDataSource.closeStatement(stmt);
        }		
	}
	
	protected static int getNextEventKey(Connection con) throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = con.prepareStatement("select event_key from dpa_system_event_map order by event_key desc");
			
			ResultSet rs = stmt.executeQuery();
			
			// An empty map starts keys at 100; otherwise the result is the highest key plus one,
			// so a top key of 104 gives 105.
			if(!rs.next())
			{
				return FIRST_EVENT_KEY;
			}
			
			return rs.getInt(1) + 1;
		}
		catch(SQLException e)
        {
            throw new DAOException(e);
        }
		finally
        {
            RDBMSDataSource.closeStatement(stmt);
        }
	}
}
