/*
 * Event for a failed download of a form file: ERROR severity, the DOWNLOAD_FORM_FILE_FAILED type
 * code and the DOWNLOAD_FORM_FILE command code, with the file's path, name, parent folder and the
 * given size captured by AfterFormFileEvent.
 */
package com.evtenia.dpa.services.events.secureforms;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class DownloadFormFileFailedEvent extends AfterFormFileEvent {

	private static final long serialVersionUID = -4816831445522859209L;
	
	public DownloadFormFileFailedEvent(Object source,WebUserSession session,int id,long time,
			  						   String remarks,ServiceFile file,long fileSize, String payloadId) {
		// When remarks is null it becomes "Download Failed"; getDefaultRemarks ignores its file
		// argument, so the default text is the same for every file, even a null one.
		super(source,session,id,Message.Severity.ERROR.getCode(),time,remarks!=null ? remarks : getDefaultRemarks(file),file,fileSize, payloadId);
	}

	@Override
	public int getTypeCode() {
		return EventType.DOWNLOAD_FORM_FILE_FAILED.getCode();
	}
	
	@Override
	public int getCommandCode() {
		return Command.DOWNLOAD_FORM_FILE.getCode();
	}
		
	private static String getDefaultRemarks(ServiceFile file) {
		return "Download Failed";
	}
}
