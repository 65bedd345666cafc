/*
 * Builds the SQL condition for the web user list status filter, joining one literal clause per
 * selected status with OR. No values are bound, so overrideParameters is set and setParameters
 * binds nothing.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class WebUserStatusQuery extends CustomFilterQuery
{

	public WebUserStatusQuery()
	{
		super();
		this.overrideParameters=true;
	}

	public String getQuery(Connection conn,Object value)
	{
		StringBuffer sb=new StringBuffer("(");
		List <FilterOption>options=(List <FilterOption>)value;
		boolean pending=false;
		// With four options selected, an empty fragment is returned instead of an OR of all four
		// clauses.
		if(options.size() == 4)
			return "";
		for(int i=0;i<options.size();i++)
		{
			ListWebUserForm.SearchStatus searchStatus=
					ListWebUserForm.SearchStatus.parse((String)(options.get(i).getValue()));
			switch(searchStatus)
			{
			case ENABLED:
				// pending puts " or " before every clause but the first. For example, ENABLED then
				// EXPIRED yields "((enabled...) or (expires_on < current_timestamp))".
				if(pending)
					sb.append(" or ");
				// A null expires_on counts as never expiring.
				sb.append("(enabled='1' and approved='1' and (expires_on is null or expires_on > current_timestamp))");
				pending=true;
				break;
			case DISABLED:
				if(pending)
					sb.append(" or ");
				sb.append("(enabled='0' and approved='1')");
				pending=true;
				break;
			case PENDING_APPROVAL:
				if(pending)
					sb.append(" or ");
				sb.append("(approved='0')");
				pending=true;
				break;
			case EXPIRED:
				if(pending)
					sb.append(" or ");
				sb.append("(expires_on < current_timestamp)");
				pending=true;
				break;
			}
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public int setParameters(int startIndex,PreparedStatement ps,Object value)
			throws SQLException
	{
		//no need since we are overriding
		return startIndex;
	}

}
