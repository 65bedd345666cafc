/*
 * Maps a REST group-by code from 1 to 4 onto the bar-chart grouping JobBarChartByType.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

public enum RestGroupByType
{
	HOUR(1, JobBarChartByType.HOUR),
	DAY_OF_WEEK(2, JobBarChartByType.DAY_OF_WEEK),
	DAY_OF_MONTH(3, JobBarChartByType.DAY_OF_MONTH),
	MONTH(4, JobBarChartByType.MONTH);
	
	private int value = -1;
	private JobBarChartByType type = null;
	
	RestGroupByType(int value, JobBarChartByType type)
	{
		this.value = value;
		this.type = type;
	}
	
	public static JobBarChartByType getGroupByType(int value)
	{
		for (RestGroupByType t: RestGroupByType.values())
			if (t.value == value)
				return t.type;
		
		// Any code outside 1 to 4, such as 0 or 5, ends here rather than falling back to a default
		// grouping.
		throw new IllegalArgumentException("Invalid group by Code : "+value);
	}
}
