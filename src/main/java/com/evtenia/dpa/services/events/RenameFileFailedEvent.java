/*
 * Records a failed file rename as an error-severity event under the rename command. Both the
 * original file and the intended new file go to the parent, and null remarks are replaced by text
 * naming the target.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class RenameFileFailedEvent extends AfterRenameFileEvent
{

	private static final long serialVersionUID = -5953297707097310549L;

	public RenameFileFailedEvent(Object source, WebUserSession session,
			long startTime,String remarks,ServiceFile file,ServiceFile newFile) 
	{
		super(source,session,Message.Severity.ERROR.getCode(),
				startTime,
				(remarks == null ? getDefaultRemarks(file,newFile) : remarks),
				file,newFile);
	}

	public int getTypeCode()
	{
		return EventType.RENAME_FILE_FAILED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.RENAME.getCode();
	}
	
	/**
	 * newFile is joined by string concatenation, so its toString result appears in the text, and a
	 * null newFile yields "Failed to rename file to null" without throwing.
	 */
	private static String getDefaultRemarks(ServiceFile file,ServiceFile newFile) 
	{
		return "Failed to rename file to " + newFile;//$NON-NLS-1$
	}

}
