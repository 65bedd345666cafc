/*
 * Filter query that limits web users to members of the chosen groups. getQuery writes one
 * "group_id = ?" placeholder per selected FilterOption, joined by "or", and setParameters binds
 * the option values in the same order, so both methods must receive the same list.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

public class WebUserGroupQuery extends CustomFilterQuery
{
    public WebUserGroupQuery()
    {
        super();
        // Tells the filter framework that this class binds its own parameters through
        // setParameters.
        overrideParameters = true;
    }

	public String getQuery(Connection con, Object value)
    {
        StringBuffer query = new StringBuffer(256);
        
        query.append("(dpa_web_user.user_id in (select distinct dpa_web_user_group.user_id from dpa_web_user_group where ");
        List<FilterOption> list = (List<FilterOption>) value;
        boolean appended = false;
        
        // For two options the result is "(dpa_web_user.user_id in (select distinct
        // dpa_web_user_group.user_id from dpa_web_user_group where group_id = ? or group_id =
        // ?))".
        for(int i = 0; i < list.size();i++)
        {
            if(appended)
                query.append(" or ");
            else
                appended = true;
                
            query.append("group_id = ?");
            
        }
        
        query.append(")");
        query.append(")");

        return query.toString();
    }

    @Override
	public int setParameters(int index, PreparedStatement pst, Object value) throws SQLException
    {
        List<FilterOption> list = (List<FilterOption>) value;
        
        for(FilterOption fo : list)
        {
        	// Pre-increment means index is the last position already used; for example, a start
        	// index of 3 with two options binds 4 and 5 and returns 5 for the next filter to
        	// continue from.
        	pst.setInt(++index, ((Integer) fo.getValue()).intValue());
        }

        return index;
    }
}
