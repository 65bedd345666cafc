/*
 * Reads and writes rows of dpa_as4_audit_log_message, one per event ID, each holding the raw
 * message bytes and a checksum string. Both methods use the caller's connection and close only
 * their own statement, leaving commit and connection lifetime to the caller. SQL errors are
 * rethrown as DAOException with the original as cause. The column order in ALL_COLUMNS drives both
 * the parameter order in insert and the positional reads in currentRowToLogVO, so the three must
 * change together.
 */
package com.evtenia.ga.data.db.auditlog.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.ghttps.as.ASPartData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AS4AuditLogMessagingDAOImpl
{
	private static final String TABLE_NAME = "dpa_as4_audit_log_message";

	private static final String ALL_COLUMNS = "event_id, message_data, checksum";

	private static final String ALL_COLUMN_VALUES = "?, ?, ?";

	public AS4AuditLogMessagingDAOImpl() { }

	protected static ASPartData getDetails(Connection p_conn, long p_unEventId)
		throws DAOException
	{
		PreparedStatement psStmt = null;
		ASPartData logVO = null;

		try 
		{
			String sql = "select " + ALL_COLUMNS + " from " + TABLE_NAME + " where event_id=?";

			psStmt = p_conn.prepareStatement(sql);
			int nCount = 0;
			psStmt.setLong(++nCount, p_unEventId);
			ResultSet rsResult = psStmt.executeQuery();

			// Only the first matching row is read, and when there is no row null is returned
			// rather than an exception.
			if (rsResult.next())
				logVO = currentRowToLogVO(rsResult);
		} 
		catch (SQLException sqlEx) 
		{
			throw new DAOException(sqlEx.getMessage(), sqlEx);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(psStmt);
		}

		return logVO;
	}
	
	protected static void insert(Connection p_conn, ASPartData p_logVO)
		throws DAOException
	{
		PreparedStatement psStmt = null;

		try 
		{
			String sql = "insert into " + TABLE_NAME + " (" + ALL_COLUMNS + ") values (" + ALL_COLUMN_VALUES + ")";
			psStmt = p_conn.prepareStatement(sql);
			int nCount = 0;
			psStmt.setLong(++nCount, p_logVO.getEventID());
			psStmt.setBytes(++nCount, p_logVO.getData());
			// The checksum is computed from the part at insert time, while getDetails stores the
			// saved string through setChecksum without recomputing it.
			psStmt.setString(++nCount, p_logVO.generateChecksum());
			psStmt.executeUpdate();
		} 
		catch (SQLException sqlEx) 
		{
			throw new DAOException(sqlEx.getMessage(), sqlEx);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(psStmt);
		}
	}	
	
	private static ASPartData currentRowToLogVO(ResultSet rsResult) 
		throws DAOException 
	{
		try 
		{
			ASPartData logVO = new ASPartData();

			int nCount = 0;

			logVO.setEventID(rsResult.getLong(++nCount));
			logVO.setData(rsResult.getBytes(++nCount));			
			logVO.setChecksum(rsResult.getString(++nCount));

			return logVO;
		} 
		catch (SQLException sqlEx) 
		{
			throw new DAOException(sqlEx.getMessage(), sqlEx);
		}
	}

}
