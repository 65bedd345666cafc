/*
 * Records a failed upload as an after-upload event of error severity with the upload command code.
 * Both constructors replace null remarks with a fixed default text. The second one also forwards
 * an explicit size to AfterUploadEvent.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class UploadFailedEvent extends AfterUploadEvent {

	private static final long serialVersionUID = -769409295718961375L;

	public UploadFailedEvent(Object source,
			WebUserSession session,
			long remoteIPAddress,ServiceFile file,String remarks) {
		// A null remarks argument becomes the default text, so the remarks handed to the parent
		// are never null.
		super(source,session,Message.Severity.ERROR.getCode(),
				remoteIPAddress,remarks==null?getDefaultRemarks(file):remarks,file);
	}

	/**
	 * Same as the constructor above, but it also passes the given size as the last argument of the
	 * parent constructor.
	 */
	public UploadFailedEvent(Object source,
			WebUserSession session,
			long remoteIPAddress,ServiceFile file,String remarks,
			long size) {
		super(source,session,Message.Severity.ERROR.getCode(),
				remoteIPAddress,remarks==null?getDefaultRemarks(file):remarks,file,size);
	}

	@Override
	public int getTypeCode() {
		return EventType.UPLOAD_FAILED.getCode();
	}
	@Override
	public int getCommandCode() {
		return Command.UPLOAD.getCode();
	}

	/**
	 * Supplies the fixed text used when the caller passes no remarks.
	 */
	private static String getDefaultRemarks(ServiceFile file) {
		return "Upload failed";
	}
}
