/*
 * Describes one bar of a job statistics chart: a key with job, file and byte tallies, where the
 * chart field set on it picks which tally getChartValue returns.
 */
package com.evtenia.ga.projects;

import com.evtenia.ga.core.filesystem.FileSizeUnit;
import com.evtenia.ga.report.definition.CompletedJobStatisticsReport;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class JobBarChartItem
{
	private String key = null;
	private int count = 0;
	private CompletedJobStatisticsReport.ChartField chartField = null;
	private long transferCount = 0L;
	private long totalBytes = 0L;
	private FileSizeUnit[] unit = null;
	
	public JobBarChartItem(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public long getTransferCount()
	{
		return transferCount;
	}

	public void setTransferCount(long transferCount)
	{
		this.transferCount = transferCount;
	}

	public long getTotalBytes()
	{
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes)
	{
		this.totalBytes = totalBytes;
	}

	/**
	 * Picks the tally for the chart field: job count, file count or bytes; any other field falls
	 * back to the job count.
	 */
	public BigDecimal getChartValue()
	{
		BigDecimal t = null;
		switch(chartField)
		{
			case JOB_COUNT:
				t = new BigDecimal(count);
				break;
			case BYTES_TRANSFERRED:
				t = new BigDecimal(totalBytes);
				if(unit != null)
				{	
					// Bytes are divided by the first unit's divisor to two decimals, rounding half
					// up; for example 1536 bytes over a divisor of 1024 gives 1.50, and a null
					// unit leaves the raw byte count.
					t = t.divide(new BigDecimal(unit[0].getCalculateNumber()), 2, RoundingMode.HALF_UP);
				}
				break;
			case FILE_COUNT:
				t = new BigDecimal(transferCount);
				break;
			default:
				t = new BigDecimal(count);
				break;
		}
		
		return t;
	}

	public CompletedJobStatisticsReport.ChartField getChartField()
	{
		return chartField;
	}

	public void setChartField(CompletedJobStatisticsReport.ChartField chartField)
	{
		this.chartField = chartField;
	}

	public FileSizeUnit[] getUnit()
	{
		return unit;
	}

	public void setUnit(FileSizeUnit[] unit)
	{
		this.unit = unit;
	}
}
