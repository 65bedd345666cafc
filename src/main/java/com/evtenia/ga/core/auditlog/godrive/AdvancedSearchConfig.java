/*
 * Carries the filters for an advanced audit log search, on top of the date range, sorting, paging
 * and domain list that SearchConfig holds. The constructor sets every filter once, and the getters
 * only read them afterwards. A null filter is stored as null. The user operator is kept as raw
 * text and is converted again on each read.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Date;
import java.util.List;

public class AdvancedSearchConfig extends SearchConfig
{
	/**
	 * The -1 default never survives, because the constructor always overwrites it with its
	 * argument, which may itself be null.
	 */
	private Long eventId = -1L;
	private String eventType = null;
	private String user = null;
	private String userOperator = null;	
	private Boolean success = null;
	private String systemName = null;
	private String fileName = null;
	private String sessionId = null;
	private String deviceId = null;
	private String localIp = null;
	private String remoteIp = null;
	
	public AdvancedSearchConfig(Date startDate, Date endDate, String sortBy, boolean reverseSort, Long eventId, 
		String eventType, String user, String userOperator, Boolean success, String systemName, String fileName, String sessionId, String deviceId,	String localIp, String remoteIp,int offset, int limit, List<DomainVO> domains)
	{
		super(startDate, endDate, sortBy, reverseSort, offset, limit, domains);
		
		this.eventId = eventId;
		this.eventType = eventType;
		this.user = user;		
		this.success = success;
		this.systemName = systemName;
		this.fileName = fileName;
		this.sessionId = sessionId;
		this.deviceId = deviceId;
		this.localIp = localIp;
		this.remoteIp = remoteIp;		
		this.userOperator = userOperator;
	}
	
	public String getUser()
	{
		return user;
	}
	
	public String getLocalIp()
	{
		return localIp;
	}
	
	
	public String getRemoteIp()
	{
		return remoteIp;
	}
	
	
	public String getSessionId()
	{
		return sessionId;
	}
	
	
	public String getFileName()
	{
		return fileName;
	}
	
	
	public Long getEventId()
	{
		return eventId;
	}
	
	
	public Boolean getSuccess()
	{
		return success;
	}
	
	
	public String getDeviceId()
	{
		return deviceId;
	}
	
	
	public String getSystemName()
	{
		return systemName;
	}
	
	
	public String getEventType()
	{
		return eventType;
	}

	/**
	 * Runs RDBMSUtilities.SQLOperator.parse on the stored text every time it is called. The
	 * constructor does no parsing, so any failure to parse the operator shows up here rather than
	 * when the config is built.
	 */
	public RDBMSUtilities.SQLOperator getUserOperator()
	{
		return RDBMSUtilities.SQLOperator.parse(userOperator);
	}
}
