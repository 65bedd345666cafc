package com.evtenia.dpa.dao;

import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One audit log record of a file transfer service: who did what, from where, with which file and
 * with what outcome. Each service's record adds its own fields and computes the checksum that
 * shows the stored record was not changed.
 */
public abstract class AuditLogVO implements IndexLogVO, Serializable
{
	private static final long serialVersionUID = 1L;

	private long eventId = 0;
	/**
	 * 'I' information, 'W' warning or 'E' error.
	 */
	private char severity = 'I';
	private String localIPAddress = null;
	private int localPort = 0;
	private String remoteIPAddress = null;
	private int remotePort = 0;
	private String trackingId = null;
	private String user = null;
	private int userID = 0;
	private int command = 0;
	private int eventType = 0;
	private Timestamp startTime = null;
	private Timestamp endTime = null;
	private long timeTaken = 0;
	private String filePath = null;
	private String virtualPath = null;
	private long fileSize = 0;
	private String remarks = null;
	private String systemName = null;
	private DomainVO domain = null;
	private String checksum = null;
	private boolean triggerAssociated = false;
	private boolean contentScanAssociated = false;

	public long getEventId()
	{
		return eventId;
	}

	public void setEventId(long eventId)
	{
		this.eventId = eventId;
	}

	public char getSeverity()
	{
		return severity;
	}

	public void setSeverity(char severity)
	{
		this.severity = severity;
	}

	/**
	 * With any other severity character, all three of these checks are false.
	 */
	public boolean isSeverityInfo()
	{
		return severity == 'I';
	}

	public boolean isSeverityWarning()
	{
		return severity == 'W';
	}

	public boolean isSeverityError()
	{
		return severity == 'E';
	}

	public String getLocalIPAddress()
	{
		return localIPAddress;
	}

	public void setLocalIPAddress(String localIPAddress)
	{
		this.localIPAddress = localIPAddress;
	}

	public int getLocalPort()
	{
		return localPort;
	}

	public void setLocalPort(int localPort)
	{
		this.localPort = localPort;
	}

	public String getRemoteIPAddress()
	{
		return remoteIPAddress;
	}

	public void setRemoteIPAddress(String remoteIPAddress)
	{
		this.remoteIPAddress = remoteIPAddress;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int remotePort)
	{
		this.remotePort = remotePort;
	}

	public String getTrackingId()
	{
		return trackingId;
	}

	public void setTrackingId(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public int getUserID()
	{
		return userID;
	}

	public void setUserID(int userID)
	{
		this.userID = userID;
	}

	public int getCommand()
	{
		return command;
	}

	public void setCommand(int command)
	{
		this.command = command;
	}

	/**
	 * The command's label; the code itself when no command has it.
	 */
	public String getCommandLabel()
	{
		// Any RuntimeException from the lookup, such as one for an unknown code, falls back to the
		// number. So 42 with no matching command gives "42".
		try
		{
			return Command.parse(command).getLabel();
		}
		catch (RuntimeException e)
		{
			return String.valueOf(command);
		}
	}

	public int getEventType()
	{
		return eventType;
	}

	public void setEventType(int eventType)
	{
		this.eventType = eventType;
	}

	/**
	 * The event type's label; the code itself when no event type has it.
	 */
	public String getEventTypeLabel()
	{
		// This uses the same fallback as getCommandLabel: an unknown code is shown as its number.
		try
		{
			return EventType.parse(eventType).getLabel();
		}
		catch (RuntimeException e)
		{
			return String.valueOf(eventType);
		}
	}

	public Timestamp getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Timestamp startTime)
	{
		this.startTime = startTime;
	}

	public Timestamp getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Timestamp endTime)
	{
		this.endTime = endTime;
	}

	public long getTimeTaken()
	{
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken)
	{
		this.timeTaken = timeTaken;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	/**
	 * @return the last element of the file path (either separator), null when there is no path
	 */
	public String getFileName()
	{
		// An empty path is returned as it is, so "" gives "", not null.
		if (filePath == null || filePath.isEmpty())
			return filePath;
		// When there is no separator, i is -1 and substring(0) keeps the whole name. "a/b\\c.txt"
		// gives "c.txt", and a path ending in a separator gives "".
		int i = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		return filePath.substring(i + 1);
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

	public String getRemarks()
	{
		return remarks;
	}

	public void setRemarks(String remarks)
	{
		this.remarks = remarks;
	}

	public String getSystemName()
	{
		return systemName;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	public DomainVO getDomain()
	{
		return domain;
	}

	public void setDomain(DomainVO domain)
	{
		this.domain = domain;
	}

	public boolean isTriggerAssociated()
	{
		return triggerAssociated;
	}

	public void setTriggerAssociated(boolean triggerAssociated)
	{
		this.triggerAssociated = triggerAssociated;
	}

	public boolean isContentScanAssociated()
	{
		return contentScanAssociated;
	}

	public void setContentScanAssociated(boolean contentScanAssociated)
	{
		this.contentScanAssociated = contentScanAssociated;
	}

	public String getChecksum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	/**
	 * Whether the stored checksum matches the record. A checksum of the form "version:hash" is
	 * checked with the layout of its version.
	 */
	public boolean isValid()
	{
		String stored = getChecksum();
		// A record that was never given a checksum counts as not valid.
		if (stored == null)
			return false;
		if (stored.contains(":"))
		{
			try
			{
				// Base64 has no ':', so the first colon ends the version. "1:..." is checked with
				// version 1, and a prefix that is not a number makes the record not valid.
				int version = Integer.parseInt(stored.substring(0, stored.indexOf(':')));
				return stored.equals(generateChecksum(version));
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		// A checksum without a version prefix is checked with the current layout.
		return stored.equals(generateChecksum());
	}

	/**
	 * The checksum of the record in the current layout.
	 */
	public abstract String generateChecksum();

	/**
	 * The checksum of the record in the layout of the given version.
	 */
	public abstract String generateChecksum(int version);

	@Override
	public long getIndexLogId()
	{
		// The log index identifies records by their event id.
		return eventId;
	}
}
