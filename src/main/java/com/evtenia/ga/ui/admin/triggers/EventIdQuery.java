/*
 * Filter query that matches triggers by event id, turning the formatted id from the filter back
 * into a number before binding it.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.ga.core.system.SystemAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class EventIdQuery extends CustomFilterQuery
{

	public EventIdQuery()
	{
		overrideParameters = true;
	}

	public String getQuery(Connection connection, Object value)
	{
		return "trg_event_id = ?";
	}

	@Override
	public int setParameters(int parameterIndex, PreparedStatement statement, Object value) throws SQLException
	{
		// The index arrives as the last slot used. It is advanced so the single placeholder gets
		// the next slot. Example: called with 2, it binds at 3 and returns 3.
		parameterIndex++;
		
		// Convert the formatted event id back to its numeric value
		statement.setLong(parameterIndex, SystemAPI.unFormatEventId((String)value));
		return parameterIndex;
	}
}
