/*
 * Stores, changes, deletes and lists rows of dpa_audit_log_event_filter through the caller's
 * connection, mapping each row to an AuditLogEventFilterVO. Insert draws the new filter ID from a
 * sequence, and both insert and update take their audit timestamps from the database's
 * current_timestamp and store user names in lower case. SQL failures on insert and update are
 * split into DataIntegrityException, when the data source classifies them that way, and
 * DAOException otherwise. Each method closes its own statement in finally and leaves commit and
 * connection handling to the caller.
 */
package com.evtenia.ga.data.db.auditlog.eventfilter;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class AuditLogEventFilterDAOImpl
{
	public AuditLogEventFilterDAOImpl() { }
	
	protected static void insert(Connection p_conn, AuditLogEventFilterVO p_vo)
		throws DAOException
	{
		PreparedStatement psStmt = null;

		try 
		{
			// Ten columns but eight placeholders: both timestamps come from the database clock,
			// and lower() stores user names in lower case, so Admin is saved as admin.
			psStmt = p_conn.prepareStatement("insert into dpa_audit_log_event_filter" +
					"(filter_id, filter_name, service_code, event_type_id, filter_type, ip_addr, " +
					"created_by, created_on, modified_by, modified_on) values" +
					"(?, ?, ?, ?, ?, ?, lower(?), current_timestamp, lower(?), current_timestamp)");

			// The ID is fetched from the sequence before the insert so it can be bound as the
			// first parameter and handed back to the caller.
			int nSeq = RDBMSDataSource.getNextIntForSequence("dpa_audit_log_event_filter");
			int nCt = 0;
			
			psStmt.setInt(++nCt, nSeq);
			psStmt.setString(++nCt, p_vo.getFilterName());
			psStmt.setInt(++nCt, p_vo.getServiceCode());
			psStmt.setInt(++nCt, p_vo.getEventTypeId());
			psStmt.setString(++nCt, p_vo.getFilterType());
			psStmt.setString(++nCt, p_vo.getIpAddress());
			psStmt.setString(++nCt, p_vo.getCreatedBy());
			psStmt.setString(++nCt, p_vo.getModifiedBy());
			
			psStmt.executeUpdate();
			// The new ID is written back to the VO only after executeUpdate succeeds, so on
			// failure the VO keeps its previous ID.
			p_vo.setFilterId(nSeq);
		} 
		catch (SQLException sqlEx) 
		{
			// Violations the data source classifies as integrity errors get their own exception
			// type, and all other SQL errors become a plain DAOException.
			if (RDBMSDataSource.isDataIntegrityException(sqlEx))
				throw new DataIntegrityException(sqlEx);
			else 
				throw new DAOException(sqlEx);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(psStmt);
		}
	}
	
	protected static void update(Connection p_conn, AuditLogEventFilterVO p_vo)
		throws DAOException
	{
		PreparedStatement psStmt = null;

		try 
		{
			// created_by and created_on are left untouched; only the modification fields are
			// refreshed.
			String strUpdateStatement = "update dpa_audit_log_event_filter" +
					" set filter_name=?, service_code=?, event_type_id=?, filter_type=?, ip_addr=?," +
					" modified_by=lower(?), modified_on=current_timestamp where filter_id=?";
					
			psStmt = p_conn.prepareStatement(strUpdateStatement);

			int nCt = 0;
			
			psStmt.setString(++nCt, p_vo.getFilterName());
			psStmt.setInt(++nCt, p_vo.getServiceCode());
			psStmt.setInt(++nCt, p_vo.getEventTypeId());
			psStmt.setString(++nCt, p_vo.getFilterType());
			psStmt.setString(++nCt, p_vo.getIpAddress());
			psStmt.setString(++nCt, p_vo.getModifiedBy());
			psStmt.setInt(++nCt, p_vo.getFilterId());

			// Zero updated rows means no filter has this ID, and that case raises
			// NoDataFoundException, which the SQLException handler below does not catch.
			if (psStmt.executeUpdate() < 1)
				throw new NoDataFoundException("Specified row does not exist");
		} 
		catch (SQLException sqlEx) 
		{
			if (RDBMSDataSource.isDataIntegrityException(sqlEx))
				throw new DataIntegrityException(sqlEx);
			else
				throw new DAOException(sqlEx);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(psStmt);
		}
	}
	
	/**
	 * Returns the number of deleted rows, which is 0 when no row has this ID. Unlike insert and
	 * update, any Throwable is wrapped in a plain DAOException, so integrity errors are not told
	 * apart here.
	 */
	protected static int delete(Connection p_conn, int p_nFilterId) 
		throws DAOException  
	{
		PreparedStatement psStmt = null;
		int delCount = 0;
		
		try 
		{
			String strSqlStmt = "delete from dpa_audit_log_event_filter where filter_id=?";
			
			psStmt = p_conn.prepareStatement(strSqlStmt);

			psStmt.setInt(1, p_nFilterId);
			delCount = psStmt.executeUpdate();
		} 
		catch (Throwable t) 
		{
			throw new DAOException(t.getMessage(), t);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(psStmt);
		}

		return delCount;
	}
	
	/**
	 * Returns every filter sorted by event_type_id, or an empty list when the table has no rows; a
	 * plain Statement suffices because the query has no parameters.
	 */
	protected static List <AuditLogEventFilterVO> getAuditLogEventFilters(Connection p_conn) 
		throws DAOException 
	{
		Statement stmt = null;

		try 
		{
			String strSqlStmt = "select filter_id, filter_name, service_code, " +
					"event_type_id, filter_type, ip_addr, " +
					"created_by, created_on, modified_by, " +
					"modified_on from dpa_audit_log_event_filter order by event_type_id";
			
			stmt = p_conn.createStatement();
			
			ResultSet rs = stmt.executeQuery(strSqlStmt);
			List <AuditLogEventFilterVO> vos = new ArrayList <AuditLogEventFilterVO> ();
			
			while (rs.next()) 
			{
				// The column counter restarts for each row, so reads follow the select list from
				// column 1; any change to that list must be matched here and in
				// getAuditLogEventFiltersById.
				int nCt = 0;
				
				AuditLogEventFilterVO vo = new AuditLogEventFilterVO();
				vo.setFilterId(rs.getInt(++nCt));
				vo.setFilterName(rs.getString(++nCt));
				vo.setServiceCode(rs.getInt(++nCt));
				vo.setEventTypeId(rs.getInt(++nCt));
				vo.setFilterType(rs.getString(++nCt));
				vo.setIpAddress(rs.getString(++nCt));
				vo.setCreatedBy(rs.getString(++nCt));
				vo.setCreatedOn(rs.getTimestamp(++nCt));
				vo.setModifiedBy(rs.getString(++nCt));
				vo.setModifiedOn(rs.getTimestamp(++nCt));
				
				vos.add(vo);
			}

			return vos;
		} 
	    catch (SQLException sqlEx) 
		{
			throw new DAOException(sqlEx);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	protected static AuditLogEventFilterVO getAuditLogEventFiltersById(Connection p_conn, int p_nFilterId) 
		throws DAOException 
	{
		PreparedStatement psStmt = null;

		try 
		{
			String strSqlStmt = "select filter_id, filter_name, service_code, " +
					"event_type_id, filter_type, ip_addr, " +
					"created_by, created_on, modified_by, " +
					"modified_on from dpa_audit_log_event_filter where filter_id=?";
			
			psStmt = p_conn.prepareStatement(strSqlStmt);
			psStmt.setInt(1, p_nFilterId);
			ResultSet rs = psStmt.executeQuery();

			// A missing ID raises NoDataFoundException instead of returning null.
			if (!rs.next()) 
				throw new NoDataFoundException("No data found.");

			int nCt = 0;
			
			AuditLogEventFilterVO vo = new AuditLogEventFilterVO();
			vo.setFilterId(rs.getInt(++nCt));
			vo.setFilterName(rs.getString(++nCt));
			vo.setServiceCode(rs.getInt(++nCt));
			vo.setEventTypeId(rs.getInt(++nCt));
			vo.setFilterType(rs.getString(++nCt));
			vo.setIpAddress(rs.getString(++nCt));
			vo.setCreatedBy(rs.getString(++nCt));
			vo.setCreatedOn(rs.getTimestamp(++nCt));
			vo.setModifiedBy(rs.getString(++nCt));
			vo.setModifiedOn(rs.getTimestamp(++nCt));

			return vo;
		} 
	    catch (SQLException sqlEx) 
		{
			throw new DAOException(sqlEx);
		} 
		finally 
		{
			RDBMSDataSource.closeStatement(psStmt);
		}
	}
}
