package com.evtenia.ga.data.agent;

import com.evtenia.commons.filters.CustomFilterQuery;

import java.sql.Connection;
import java.util.List;

/**
 * Class AgentGroupWhereClause   
 * 
 *
 */
public class AgentGroupWhereClause extends CustomFilterQuery {
	
 
	/**
	 * @param conn Connection
	 * @param args Object list of group ids, one placeholder is added per entry
	 * @return the String query
	 */
	@Override
	public String getQuery(Connection conn, Object args) {
		StringBuilder query = new StringBuilder();
		// The args must be a List of group ids; the caller binds one value for each placeholder,
		// in list order.
		List<Integer> gids = (List<Integer>)args;
		query.append(" agent_id in (select agent_id from ");
		query.append("dpa_group_agent_map");
		query.append(" where group_id in (");
		boolean first = true;
		// Writes one placeholder per id, for example three ids give "?,?,?"; an empty list gives
		// "in ()", which is not valid SQL.
		for(int i=0;i < gids.size();i++) {
			if(first)
				first = false;
			else
				query.append(",");
			query.append("?");
		}
		query.append("))");
		return query.toString();
	}
}
