package com.evtenia.ga.data.db.auditlog.service;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Static DAO for the dpa_as2_audit_log_mdn table, using the caller's connection.
 */
public class AS2AuditLogMDNDAOImpl
{
	private static final String TABLE_NAME = "dpa_as2_audit_log_mdn";

	private static final String SELECT_COLUMNS = "event_id, mdn_data";
	
	/**
	 * Get a Map containing as association between event IDs and the corresponding number
	 * of associated MDN
	 * @param conn a connection to the database
	 * @param eventIds the event IDs to check for
	 * @return the required Map
	 * @throws DAOException if an error occurs
	 */
	protected static Map<Long, Integer> getMDNAssociations(Connection conn, long[] eventIds) throws DAOException
	{
		PreparedStatement pstmt = null;
		Map<Long, Integer> result = new HashMap<Long, Integer>(eventIds.length);
		// An empty array returns at once, since an empty "in ()" list is not valid SQL.
		if(eventIds.length == 0)
			return result;
        
        try
        {
        	String sql = "select count(*),event_id from "+TABLE_NAME+" where event_id in (";
        	// One placeholder per id; for example, three ids give "in (?,?,?)".
        	for(int i=0; i<eventIds.length; i++)
        	{
        		if(i != 0)
        			sql+=",";
        		sql+="?";
        	}
        	sql+=") group by event_id";
        	pstmt = conn.prepareStatement(sql);
        	int idc = 0;
        	for(long id : eventIds)
        	{
        		pstmt.setLong(++idc, id);
        	}
            ResultSet rset = pstmt.executeQuery();
            // Ids with no MDN rows are left out of the map rather than mapped to 0. A duplicate id
            // is bound twice but yields only one group.
            while(rset.next())
            {
            	int count = rset.getInt(1);
            	long eventId = rset.getLong(2);
                result.put(eventId, count);
            }
        }
        catch(Throwable t){
            throw new DAOException(t.getMessage(), t);
        }
        finally
        {
            RDBMSDataSource.closeStatement(pstmt);
        }
        
        return result;
	}
}
