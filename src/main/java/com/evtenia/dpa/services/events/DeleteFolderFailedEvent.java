/*
 * Records a failed folder deletion as an error-severity event under the delete command and the
 * failed-folder-delete event type. The folder and a folder count are passed on to the parent
 * event.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class DeleteFolderFailedEvent extends AfterDeleteFolderEvent
{

	
	private static final long serialVersionUID = 6248842692309198001L;

	public DeleteFolderFailedEvent(Object source, WebUserSession session,
			long startTime,String remarks,ServiceFile file,long folderCount) 
	{
		// Only a null remarks value is replaced with the fixed failure text; an empty string is
		// passed through as given.
		super(source,session,Message.Severity.ERROR.getCode(),
				startTime,
				(remarks == null ? getDefaultRemarks(file) : remarks),
				file,folderCount);
	}
	
	public int getTypeCode()
	{
		return EventType.DELETE_FOLDER_FAILED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.DELETE.getCode();
	}
	
	private static String getDefaultRemarks(ServiceFile file) 
	{
		return "Directory deletion failed";//$NON-NLS-1$
	}

}
