/*
 * Matches audit rows whose source or destination resource name contains the filter text, ignoring
 * case by lowercasing both sides.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.CustomFilterQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ResourceNameQuery extends CustomFilterQuery 
{
	public ResourceNameQuery()
	{
		super();
		overrideParameters = true;
	}
	
	public String getQuery(Connection con, Object value)
	{
		return "(lower(source_resource_name) like ? or lower(destination_resource_name) like ?)";	
	}
	
	public int setParameters(int index, PreparedStatement pstmt, Object value) throws SQLException 
	{
		if (value == null)
			return index;
		// Both placeholders get the same pattern: "Report" with index 3 binds "%report%" at 4 and
		// 5 and returns 5.
		pstmt.setString(++index, "%"+((String)value).toLowerCase()+"%");
		pstmt.setString(++index, "%"+((String)value).toLowerCase()+"%");
		return index;
	}
}
