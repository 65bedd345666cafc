/*
 * Holds one audit-log event filter: its id, name, type, event type, an IP address pattern, a
 * bitmask of the transfer services it covers, and who created or last changed it. The service mask
 * is written either raw through setServiceCode or from a list of names through
 * ServiceUtilities.encode. It is read back as a list, as per-service flags or as the raw number.
 * Display helpers turn the IP field and the two timestamps into text for screens, and the event
 * type label is looked up per locale.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPAPreferences;
import com.evtenia.dpa.services.ServiceUtilities;

import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

public class AuditLogEventFilterVO
{
	private int filterId = 0;
	private String filterName = null;
	private int eventTypeId = 0;
	/**
	 * Bitmask of covered services, where 0 means no restriction and so makes every isXxx flag read
	 * true; for example 18 = 16 + 2 makes only isAs2 and isFtp true.
	 */
	private int serviceCode = 0;
	private String filterType = null;  
	private String ipAddress = null;
	
	// Audit fields
	private Timestamp createdOn = null;
	private String createdBy = null;
	private Timestamp modifiedOn = null;
	private String modifiedBy = null;

	public int getFilterId()
	{
		return filterId;
	}

	public void setFilterId(int filterId)
	{
		this.filterId = filterId;
	}

	public String getFilterName()
	{
		return filterName;
	}

	public void setFilterName(String filterName)
	{
		this.filterName = filterName;
	}

	public int getEventTypeId()
	{
		return eventTypeId;
	}

	public void setEventTypeId(int eventTypeId)
	{
		this.eventTypeId = eventTypeId;
	}
	
	public String getEventTypeLabel(Locale locale)
	{
		return ServiceUtilities.getEventTypeLabel(eventTypeId, locale);
	}

	public int getServiceCode()
	{
		return serviceCode;
	}
	
	public List<String> getSelectedServices()
	{
		return ServiceUtilities.decode(serviceCode);
	}
	
	/**
	 * Overwrites the whole mask, the same field setServiceCode writes, so whichever of the two is
	 * called last wins.
	 */
	public void setSelectedServices(List<String> selServices)
	{
		this.serviceCode = ServiceUtilities.encode(selServices);
	}
	
	public boolean isHttps()
	{
		boolean answer = false;
		// HTTPS is bit 1; the flags below test FTP 2, FTPS 4, SFTP 8, AS2 16, GoFast 32, AS4 256
		// and PeSIT 512, each also true when the mask is 0.
		answer = ( serviceCode == 0 || ( 1 & serviceCode ) > 0 );
		return answer;
	}

	public boolean isAs2()
	{
		boolean answer = false;
		answer = ( serviceCode == 0 || ( 16 & serviceCode ) > 0 );
		return answer;
	}

	public boolean isAs4()
	{
		boolean answer = false;
		answer = ( serviceCode == 0 || ( 256 & serviceCode ) > 0 );
		return answer;
	}

	public boolean isFtp()
	{
		boolean answer = false;
		answer = ( serviceCode == 0 || ( 2 & serviceCode ) > 0 );
		return answer;
	}

	public boolean isFtps()
	{
		boolean answer = false;
		answer = ( serviceCode == 0 || ( 4 & serviceCode ) > 0 );
		return answer;
	}

	public boolean isSftp()
	{
		boolean answer = false;
		answer = ( serviceCode == 0 || ( 8 & serviceCode ) > 0 );
		return answer;
	}

	public boolean isGoFast()
	{
		boolean answer = false;
		answer = ( serviceCode == 0 || ( 32 & serviceCode ) > 0 );
		return answer;
	}

	public boolean isPesit()
	{
		boolean answer = false;
		answer = ( serviceCode == 0 || ( 512 & serviceCode ) > 0 );
		return answer;
	}
	
	public void setServiceCode(int serviceCode)
	{
		this.serviceCode = serviceCode;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}
	
	public String getDisplayIpAddress()
	{
		String answer = ipAddress;
		
		// An empty address means the filter covers every address, so a fixed label is shown
		// instead; otherwise the text goes through StringUtilities.shorten with a limit of 200.
		if (StringUtilities.isEmpty(ipAddress))
		{
			answer = "All IP Addresses";
		}
		else
		{
			answer = StringUtilities.shorten(ipAddress, 200);
		}
		return answer;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getFilterType()
	{
		return filterType;
	}

	public void setFilterType(String filterType)
	{
		this.filterType = filterType;
	}
	
	public Timestamp getCreatedOn()
	{
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn)
	{
		this.createdOn = createdOn;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public Timestamp getModifiedOn()
	{
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn)
	{
		this.modifiedOn = modifiedOn;
	}

	public String getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}
	
	public String getFormattedModifiedOn()
	{
		// Uses the shared DPAPreferences.DATE_TIME_FORMAT instance rather than a format built per
		// object.
		return DPAPreferences.DATE_TIME_FORMAT.format(this.modifiedOn);
	}
	
	public String getFormattedCreatedOn()
	{
		return DPAPreferences.DATE_TIME_FORMAT.format(this.createdOn);
	}
}
