/*
 * Event for a failed upload of a form file: ERROR severity, the UPLOAD_FORM_FILE_FAILED type code
 * and the UPLOAD_FORM_FILE command code. It accepts any BaseFile, not only a ServiceFile, and
 * AfterFormFileEvent captures that file's details.
 */
package com.evtenia.dpa.services.events.secureforms;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class UploadFormFileFailedEvent extends AfterFormFileEvent {
	
	private static final long serialVersionUID = -9003892759827618331L;


	public UploadFormFileFailedEvent(Object source,WebUserSession session,int id,long time,
			  						 String remarks,BaseFile file,long fileSize,String payloadId) {
		// When remarks is null it becomes "Upload Failed"; getDefaultRemarks ignores its file
		// argument, so the default text is the same for every file, even a null one.
		super(source,session,id,Message.Severity.ERROR.getCode(),time,remarks!=null ? remarks : getDefaultRemarks(file),file,fileSize,payloadId);
	}

	@Override
	public int getTypeCode() {
		return EventType.UPLOAD_FORM_FILE_FAILED.getCode();
	}
	
	@Override
	public int getCommandCode() {
		return Command.UPLOAD_FORM_FILE.getCode();
	}
		
	private static String getDefaultRemarks(BaseFile file) {
		return "Upload Failed";
	}
}
