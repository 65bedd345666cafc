/*
 * Records a completed upload as an after-upload event of info severity with the upload command
 * code. Null remarks are replaced by a fixed success text. Two constructors differ only in whether
 * an explicit size is forwarded to AfterUploadEvent.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class UploadSuccessfulEvent extends AfterUploadEvent {

	private static final long serialVersionUID = -6176995879788237236L;

	public UploadSuccessfulEvent(Object source,
			WebUserSession session,
			long remoteIPAddress,ServiceFile file,String remarks) {
		// Replacing null remarks with the default means the parent always receives a non-null
		// remarks string.
		super(source,session,Message.Severity.INFO.getCode(),
				remoteIPAddress,remarks==null?getDefaultRemarks(file):remarks,file);
	}

	/**
	 * Overload that also hands the given size to the parent constructor.
	 */
	public UploadSuccessfulEvent(Object source,
			WebUserSession session,
			long remoteIPAddress,ServiceFile file,String remarks,
			long size) {
		super(source,session,Message.Severity.INFO.getCode(),
				remoteIPAddress,remarks==null?getDefaultRemarks(file):remarks,file,size);
	}

	@Override
	public int getTypeCode() {
		return EventType.UPLOAD_SUCCESSFUL.getCode();
	}
	@Override
	public int getCommandCode() {
		return Command.UPLOAD.getCode();
	}

	/**
	 * Fixed success text that stands in when no remarks are given.
	 */
	private static String getDefaultRemarks(ServiceFile file) {
		return "File was uploaded successfully";
	}
}
