/*
 * Holds job bar chart rows and the sum of their counts, which only setRows recomputes (zero for a
 * null list); changing the list from getRows leaves the total unchanged.
 */
package com.evtenia.ga.projects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobBarChartActivity implements Serializable
{
	private static final long serialVersionUID = -715199355150475917L;
	private List<JobBarChartItem> rows = null;
	private int total = 0;

	public JobBarChartActivity()
	{
		rows = new ArrayList<JobBarChartItem>();
	}

	public int getTotal()
	{
		return total;
	}	
	
	public List<JobBarChartItem> getRows()
	{
		return rows;
	}

	public void setRows(List<JobBarChartItem> rows)
	{
		this.rows = rows;
		
		total = 0;
		
		if(rows != null)
		{
			for(JobBarChartItem row:rows)
			{
				total += row.getCount();
			}
		}
	}
}
