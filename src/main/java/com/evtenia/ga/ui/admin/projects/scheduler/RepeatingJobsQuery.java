/*
 * Supplies a fixed filter condition that limits a scheduled job search to rows whose repeat_def
 * column is set.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.filters.CustomFilterQuery;

import java.sql.Connection;

public class RepeatingJobsQuery extends CustomFilterQuery
{
	public RepeatingJobsQuery()
	{
		super();
		
		this.overrideParameters = false;
	}

	public String getQuery(Connection connection, Object params)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("s.repeat_def is not null");	
		
		return buffer.toString();
	}
}
