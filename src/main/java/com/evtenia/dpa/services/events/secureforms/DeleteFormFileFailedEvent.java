/*
 * Event for a failed deletion of a form file: ERROR severity, the DELETE_FORM_FILE_FAILED type
 * code and the DELETE_FORM_FILE command code, with the file's path, name, parent folder and the
 * given size captured by AfterFormFileEvent.
 */
package com.evtenia.dpa.services.events.secureforms;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class DeleteFormFileFailedEvent extends AfterFormFileEvent {

	private static final long serialVersionUID = -4322691510445962497L;

	public DeleteFormFileFailedEvent(Object source,WebUserSession session,int id,long time,
									 String remarks,ServiceFile file,long fileSize,String payloadId) {
		// When remarks is null it becomes "Delete Failed"; getDefaultRemarks ignores its file
		// argument, so the default text is the same for every file, even a null one.
		super(source,session,id,Message.Severity.ERROR.getCode(),time,remarks!=null ? remarks : getDefaultRemarks(file),file,fileSize,payloadId);
	}

	@Override
	public int getTypeCode() {
		return EventType.DELETE_FORM_FILE_FAILED.getCode();
	}
	
	@Override
	public int getCommandCode() {
		return Command.DELETE_FORM_FILE.getCode();
	}
		
	private static String getDefaultRemarks(ServiceFile file) {
		return "Delete Failed";
	}
}
