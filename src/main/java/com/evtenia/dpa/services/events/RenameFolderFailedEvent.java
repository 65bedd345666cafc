/*
 * Records a failed folder rename as an error-severity event under the rename command, the same
 * command the file rename events use. Both folders go to the parent, and null remarks become text
 * naming the target folder.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class RenameFolderFailedEvent extends AfterRenameFolderEvent
{

	private static final long serialVersionUID = 5503599125350273536L;

	public RenameFolderFailedEvent(Object source, WebUserSession session,
			long startTime,String remarks,ServiceFile file,ServiceFile newFile) 
	{
		super(source,session,Message.Severity.ERROR.getCode(),
				startTime,
				(remarks == null ? 
					getDefaultRemarks(file,newFile) : remarks),
				file,newFile);
	}

	public int getTypeCode()
	{
		return EventType.RENAME_FOLDER_FAILED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.RENAME.getCode();
	}
	
	/**
	 * newFile is rendered through its toString, so a null target gives "Failed to rename the
	 * folder to null"; the file argument is not used.
	 */
	private static String getDefaultRemarks(ServiceFile file,ServiceFile newFile) 
	{
		return "Failed to rename the folder to " + newFile;//$NON-NLS-1$
	}
	
	
}
