/*
 * Records a failed file download as an error-severity event under the download command. The two
 * constructors differ only in whether a count of bytes already transferred is passed to the
 * parent.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class DownloadFailedEvent extends AfterDownloadEvent
{

	private static final long serialVersionUID = 3654720588695821400L;

	public DownloadFailedEvent(Object source, WebUserSession session,int domainID,
			long startTime, ServiceFile file,String remarks) 
	{
		// Null remarks fall back to a fixed failure text that does not depend on the file.
		super(source,session,domainID,Message.Severity.ERROR.getCode(),
				startTime,(remarks == null ? 
				getDefaultRemarks(file): remarks),file);
	}

	public DownloadFailedEvent(Object source, WebUserSession session,int domainID,
			long startTime, ServiceFile file,String remarks,long bytesTransferred) 
	{
		// Uses the same remarks fallback as the shorter constructor and also forwards
		// bytesTransferred, the bytes already moved.
		super(source,session,domainID,Message.Severity.ERROR.getCode(),
				startTime,(remarks == null ? 
				getDefaultRemarks(file): remarks),file,bytesTransferred);
	}
	
	public int getTypeCode()
	{
		return EventType.DOWNLOAD_FAILED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.DOWNLOAD.getCode();
	}
	
	private static String getDefaultRemarks(ServiceFile file) 
	{
		return "Download failed";//$NON-NLS-1$
	}

}
