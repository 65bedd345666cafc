/*
 * Read-only display adapter over one JobFileEventVO: each getter reads the wrapped record, and
 * several of them turn raw values into text for the UI. The start time goes through the inherited
 * formatTimestamp. Type, protocol and task fields are shown by their labels, the domain by its
 * name, and sizes through FileSizeFormatter. Nothing is cached, so every call reads the current
 * state of the record.
 */
package com.evtenia.ga.core.event;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.Locale;

public class JobFileEventUI extends UIWrapperVO 
{
	private static final long serialVersionUID = 6557113814932410743L;

	/**
	 * Set once by the constructor; every getter dereferences it, so a null record makes each of
	 * them throw NullPointerException.
	 */
	private JobFileEventVO vo = null;
	
	public JobFileEventUI(Locale l, JobFileEventVO vo)
	{
		super(l);
		
		this.vo = vo;
	}
	
	public long getEventId() 
	{
		return vo.getEventId();
	}

	public String getStartTime() 
	{
		return formatTimestamp(vo.getStartTime());
	}

	public long getTimeTaken() 
	{
		return vo.getTimeTaken();
	}

	public String getEventType() 
	{
		return vo.getEventType().getLabel();
	}

	public String getFileName() 
	{
		return vo.getSourceFileName();
	}

	public String getFilePath() 
	{
		return vo.getSourceFilePath();
	}
	
	public String getFileSize()
	{
		// A size of zero or below yields an empty cell instead of a formatted 0. The formatter
		// takes its locale from the DPASettings current settings, not from the locale given to the
		// constructor.
		if (vo.getSourceFileSize()<=0)
			return "";
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(),vo.getSourceFileSize(),false,true);
	}
	
	public String getSourceServerHost() 
	{
		return vo.getSourceServerHost();
	}

	public String getSourceServerUser() 
	{
		return vo.getSourceServerUser();
	}

	public String getSourceResourceName() 
	{
		return vo.getSourceResourceName();
	}
	
	public String getSourceProtocol()
	{
		return vo.getSourceProtocol().getLabel();
	}

	public String getDestinationFileName() 
	{
		return vo.getDestinationFileName();
	}

	public String getDestinationFilePath() 
	{
		return vo.getDestinationFilePath();
	}
	
	public String getDestinationFileSize()
	{
		if (vo.getDestinationFileSize()<=0)
			return "";
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(),vo.getDestinationFileSize(),false,true);
	}
	
	public String getDestinationResourceName() 
	{
		return vo.getDestinationResourceName();
	}

	public String getDestinationProtocol()
	{
		return vo.getDestinationProtocol().getLabel();
	}
	
	public String getDestinationServerHost() 
	{
		return vo.getDestinationServerHost();
	}

	public String getDestinationServerUser() 
	{
		return vo.getDestinationServerUser();
	}

	public String getStatus() 
	{
		return vo.getStatus();
	}
	
	public long getJobId()
	{
		return vo.getJobId();
	}

	public String getTaskName() 
	{
		return vo.getTaskInfo().getLabel();
	}

	public String getRunUser() 
	{
		return vo.getAdminUser();
	}
	
	/**
	 * The status is compared to the single-letter code ignoring case, so "s" and "S" both count as
	 * successful; any other code makes both this and isStatusFailed return false.
	 */
	public boolean isStatusSuccessful()
	{
		return (vo.getStatus().equalsIgnoreCase("S"));
	}
	
	public boolean isStatusFailed()
	{
		return (vo.getStatus().equalsIgnoreCase("F"));
	}
	
	public String getDomain() 
	{
		return vo.getDomain().getName();
	}

	public String getAgentName() 
	{
		return vo.getAgentName();
	}

	public String getAgentGroupName()
	{
		return vo.getAgentGroupName();
	}
	
	public String getChecksum()
	{
		return vo.getChecksum();
	}
	
	public boolean isValid()
	{
		return vo.isValid();
	}
}
