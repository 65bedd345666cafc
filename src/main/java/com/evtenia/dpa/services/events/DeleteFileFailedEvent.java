/*
 * Records a failed file deletion at ERROR severity under the DELETE command, passing the file and
 * a file size supplied by the caller to the parent.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class DeleteFileFailedEvent extends AfterDeleteFileEvent
{
	private static final long serialVersionUID = -6264318884999984929L;

	public DeleteFileFailedEvent(Object source,WebUserSession session,long time,String remarks,ServiceFile file,long fileSize)
	{                      
		// Null remarks are replaced by "File deletion failed".
		super(source,session,Message.Severity.ERROR.getCode(),time,remarks==null?getDefaultRemarks(file):remarks,file,fileSize);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.DELETE_FILE_FAILED.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.DELETE.getCode();
	}
	
	private static String getDefaultRemarks(ServiceFile file) {
		return "File deletion failed";
	}
}
