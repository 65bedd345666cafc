package com.evtenia.dpa.dao;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One entry of a web user's activity in a service's audit log.
 */
public class ActivityLogVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long eventId = 0;
	private Timestamp startTime = null;
	/**
	 * Defaults to 'I', as in AuditLogVO, whose severity uses the codes 'I', 'W' and 'E'.
	 */
	private char severity = 'I';
	private int eventType = 0;
	private String remoteIPAddress = null;
	/**
	 * This is the path as the user sees it, not where the file is stored.
	 */
	private String virtualPath = null;
	private long fileSize = 0;

	public long getEventId()
	{
		return eventId;
	}

	public void setEventId(long eventId)
	{
		this.eventId = eventId;
	}

	public Timestamp getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Timestamp startTime)
	{
		this.startTime = startTime;
	}

	public char getSeverity()
	{
		return severity;
	}

	public void setSeverity(char severity)
	{
		this.severity = severity;
	}

	public int getEventType()
	{
		return eventType;
	}

	public void setEventType(int eventType)
	{
		this.eventType = eventType;
	}

	public String getRemoteIPAddress()
	{
		return remoteIPAddress;
	}

	public void setRemoteIPAddress(String remoteIPAddress)
	{
		this.remoteIPAddress = remoteIPAddress;
	}

	public String getVirtualPath()
	{
		return virtualPath;
	}

	public void setVirtualPath(String virtualPath)
	{
		this.virtualPath = virtualPath;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

}
