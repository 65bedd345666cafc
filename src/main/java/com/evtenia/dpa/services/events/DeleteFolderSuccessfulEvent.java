/*
 * Records a successful folder deletion as an info-severity event under the delete command, passing
 * the folder and folder count on to the parent event.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class DeleteFolderSuccessfulEvent extends AfterDeleteFolderEvent
{

	private static final long serialVersionUID = 311324854003825495L;
	
	public DeleteFolderSuccessfulEvent(Object source, WebUserSession session,
			long startTime,String remarks,ServiceFile file,long folderCount) 
	{
		// Only null remarks get the fixed success text, and getDefaultRemarks does not read its
		// file argument.
		super(source,session,Message.Severity.INFO.getCode(),
				startTime,
				(remarks == null ? getDefaultRemarks(file) : remarks),
				file,folderCount);
	}

	public int getTypeCode()
	{
		return EventType.DELETE_FOLDER_SUCCESSFUL.getCode();
	}

	public int getCommandCode()
	{
		return Command.DELETE.getCode();
	}
		
	
	private static String getDefaultRemarks(ServiceFile file) 
	{
		return "Directory deletion successful";//$NON-NLS-1$
	}
}
