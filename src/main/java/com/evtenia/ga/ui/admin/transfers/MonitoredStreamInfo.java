/*
 * Holds one monitored data stream for an admin transfers view: its id, whether it is throttled,
 * bytes moved so far, current rate, a calculating flag, the related TransferInfo and a system
 * name. Callers build an entry with its starting values and then update the total, rate and flags
 * through setters. Entries sort newest first by the TransferInfo start time, and the byte total is
 * formatted for display with the locale of the current settings.
 */
package com.evtenia.ga.ui.admin.transfers;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.dpa.DPASettings;

import java.io.Serializable;

public class MonitoredStreamInfo implements Comparable<MonitoredStreamInfo>, Serializable
{

	private static final long serialVersionUID = 8997639503764956979L;

	private String id = null;
	private boolean throttled;
	private long totalTransferred = 0;
	private long currentBps = 0;
	private boolean calculating = false;
	private TransferInfo transferInfo = null;
	private String systemName = null;

	public MonitoredStreamInfo(String id, boolean throttled, long totalTransferred, TransferInfo transferInfo, String systemName)
	{
		this.id = id;
		this.throttled = throttled;
		this.totalTransferred = totalTransferred;
		this.transferInfo = transferInfo;
		// The constructor always sets calculating to true; only setCalculating clears it.
		calculating = true;
		this.systemName = systemName;
	}

	public String getId()
	{
		return id;
	}

	public long getTotalTransferred()
	{
		return totalTransferred;
	}
	
	public String getDisplayTotalTransferred()
	{
		// Formats the byte total with the locale of the current settings; the two boolean flags go
		// straight to FileSizeFormatter.
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), totalTransferred, false, true);
	}

	public void setTotalTransferred(long totalTransferred)
	{
		this.totalTransferred = totalTransferred;
	}

	public long getCurrentBps()
	{
		return currentBps;
	}

	public void setCurrentBps(long currentBps)
	{
		this.currentBps = currentBps;
	}

	public boolean isCalculating()
	{
		return calculating;
	}

	public void setCalculating(boolean calculating)
	{
		this.calculating = calculating;
	}

	public TransferInfo getTransferInfo()
	{
		return transferInfo;
	}

	public void setTransferInfo(TransferInfo transferInfo)
	{
		this.transferInfo = transferInfo;
	}

	public boolean isThrottled()
	{
		return throttled;
	}

	public void setThrottled(boolean throttled)
	{
		this.throttled = throttled;
	}

	@Override
	public int compareTo(MonitoredStreamInfo other)
	{
		// Sorts in reverse on start time, so a stream that started later compares as smaller and
		// comes first. Example: start times 200 and 100 give -1 for the 200 entry and 1 for the
		// 100 entry; equal times give 0. Both entries must have a TransferInfo.
		if (transferInfo.getStartTime() == other.getTransferInfo().getStartTime())
			return 0;
		else if (transferInfo.getStartTime() < other.getTransferInfo().getStartTime())
			return 1;
		else
			return -1;
	}

	/**
	 * @return the systemName
	 */
	public String getSystemName() {
		return systemName;
	}

	/**
	 * @param systemName the systemName to set
	 */
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

}
