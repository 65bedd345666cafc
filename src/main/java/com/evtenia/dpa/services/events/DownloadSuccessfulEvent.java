/*
 * Records a completed file download as an info-severity event under the download command. One
 * constructor takes an explicit domain ID and byte count. The other derives the domain from the
 * session's user and forwards no byte count.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class DownloadSuccessfulEvent extends AfterDownloadEvent
{

	private static final long serialVersionUID = -4314633234878859291L;

	public DownloadSuccessfulEvent(Object source, WebUserSession session,
			long startTime, ServiceFile file,String remarks) 
	{
		// The domain ID is read through the session, its user and the user's domain before the
		// parent constructor runs, so a null at any of these steps throws a NullPointerException
		// here.
		super(source,session,session.getUser().getDomain().getId(),
				Message.Severity.INFO.getCode(),startTime,(remarks == null ? 
				getDefaultRemarks(file): remarks),file);
	}
	
	public DownloadSuccessfulEvent(Object source, WebUserSession session,
			int domainID,long startTime, ServiceFile file,
			String remarks,long bytesTransferred) 
	{
		// Remarks default to the fixed success text only when they are null.
		super(source,session,domainID,Message.Severity.INFO.getCode(),
				startTime,(remarks == null ? 
				getDefaultRemarks(file): remarks),file,bytesTransferred);
	}	

	public int getTypeCode()
	{
		return EventType.DOWNLOAD_SUCCESSFUL.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.DOWNLOAD.getCode();
	}
	
	private static String getDefaultRemarks(ServiceFile file) 
	{
		return "File download successful";//$NON-NLS-1$
	}

}
