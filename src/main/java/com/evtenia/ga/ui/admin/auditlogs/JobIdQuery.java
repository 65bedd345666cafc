/*
 * Filters audit rows by job id, binding the filter text as a long to the one placeholder of its
 * clause.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.CustomFilterQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class JobIdQuery extends CustomFilterQuery
{
	public JobIdQuery()
	{
		super();
		overrideParameters = true;
	}
	
	public String getQuery(Connection con, Object value)
	{
		return "job_id = ?";	
	}
	
	public int setParameters(int index, PreparedStatement pstmt, Object value) throws SQLException 
	{
		Long long_value = null;
		try 
		{
			// Text that is not a number, including null, leaves long_value null, so "abc" binds -1
			// instead of failing.
			long_value = Long.parseLong((String)value);
		} catch(NumberFormatException ex) {
			
		}
		if (long_value != null)
		{
			pstmt.setLong(++index, long_value);
		} else 
		{
			pstmt.setLong(++index, -1);
		}
		return index;
	}	
}
