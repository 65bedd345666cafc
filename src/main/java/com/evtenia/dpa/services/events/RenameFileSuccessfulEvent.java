/*
 * Records a successful file rename as an info-severity event under the rename command. The old and
 * new files go to the parent, and null remarks become text naming the new file.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class RenameFileSuccessfulEvent extends AfterRenameFileEvent
{

	private static final long serialVersionUID = 8865910777015902472L;

	public RenameFileSuccessfulEvent(Object source, WebUserSession session,
			long startTime,String remarks,ServiceFile file,ServiceFile newFile) 
	{
		super(source,session,Message.Severity.INFO.getCode(),
				startTime,
				(remarks == null ? getDefaultRemarks(file,newFile) : remarks),
				file,newFile);
	}

	public int getTypeCode()
	{
		return EventType.RENAME_FILE_SUCCESSFUL.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.RENAME.getCode();
	}
	
	/**
	 * String concatenation calls newFile's toString, so a null newFile gives "File renamed to
	 * null" rather than an exception; the old file is not read.
	 */
	private static String getDefaultRemarks(ServiceFile file,ServiceFile newFile) 
	{
		return "File renamed to " + newFile;//$NON-NLS-1$
	}

}
