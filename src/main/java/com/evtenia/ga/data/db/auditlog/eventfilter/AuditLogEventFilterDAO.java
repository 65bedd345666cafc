/*
 * Static entry points for maintaining audit log event filters, each passing the caller's
 * connection and arguments unchanged to AuditLogEventFilterDAOImpl, where the SQL and error
 * mapping live.
 */
package com.evtenia.ga.data.db.auditlog.eventfilter;

import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class AuditLogEventFilterDAO
{
	public AuditLogEventFilterDAO(){ }
	
	public static void insert(Connection p_conn, AuditLogEventFilterVO p_vo)
		throws DAOException
	{
		AuditLogEventFilterDAOImpl.insert(p_conn, p_vo);
	}
	
	public static void update(Connection p_conn, AuditLogEventFilterVO p_vo)
		throws DAOException
	{
		AuditLogEventFilterDAOImpl.update(p_conn, p_vo);
	}
	
	/**
	 * The implementation returns the number of deleted rows, which is dropped here, so deleting an
	 * ID that does not exist raises no error.
	 */
	public static void delete(Connection p_conn, int p_nFilterId)
		throws DAOException
	{
		AuditLogEventFilterDAOImpl.delete(p_conn, p_nFilterId);
	}

	public static List <AuditLogEventFilterVO> getAuditLogEventFilters(Connection p_conn) 
		throws DAOException 
	{
		return AuditLogEventFilterDAOImpl.getAuditLogEventFilters(p_conn);
	}
	
	public static AuditLogEventFilterVO getAuditLogEventFiltersById(Connection p_conn, int p_nFilterId)
		throws DAOException
	{
		return AuditLogEventFilterDAOImpl.getAuditLogEventFiltersById(p_conn, p_nFilterId);
	}

}
