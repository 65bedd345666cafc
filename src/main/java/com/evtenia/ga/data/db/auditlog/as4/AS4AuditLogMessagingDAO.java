/*
 * Static entry points for storing and loading the raw messaging part of an AS4 audit event, each
 * passing the caller's connection and arguments unchanged to AS4AuditLogMessagingDAOImpl.
 */
package com.evtenia.ga.data.db.auditlog.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.as.ASPartData;

import java.sql.Connection;

public class AS4AuditLogMessagingDAO
{
	public AS4AuditLogMessagingDAO() { }
	
	public static ASPartData getDetails(Connection p_conn, long p_unEventID)
		throws DAOException
	{
		return AS4AuditLogMessagingDAOImpl.getDetails(p_conn, p_unEventID);
	}		
	
	public static void insert(Connection p_conn, ASPartData p_logVO)
		throws DAOException
	{
		AS4AuditLogMessagingDAOImpl.insert(p_conn, p_logVO);
	}

}
