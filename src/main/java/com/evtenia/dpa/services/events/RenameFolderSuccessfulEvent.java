/*
 * Records a successful folder rename as an info-severity event under the rename command. The old
 * and new folders go to the parent, and null remarks become text naming the new folder.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class RenameFolderSuccessfulEvent extends AfterRenameFolderEvent
{

	private static final long serialVersionUID = -5978445505424471128L;

	public RenameFolderSuccessfulEvent(Object source, WebUserSession session,
			long startTime,String remarks,ServiceFile file,ServiceFile newFile) 
	{
		super(source,session,Message.Severity.INFO.getCode(),
				startTime,
				(remarks == null ? getDefaultRemarks(file,newFile) : remarks),
				file,newFile);
	}

	public int getTypeCode()
	{
		return EventType.RENAME_FOLDER_SUCCESSFUL.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.RENAME.getCode();
	}
	
	/**
	 * newFile is joined by string concatenation, so a null target yields "Folder renamed to null"
	 * without throwing, and the original folder is not read.
	 */
	private static String getDefaultRemarks(ServiceFile file,ServiceFile newFile) 
	{
		return "Folder renamed to " + newFile;//$NON-NLS-1$
	}

}
