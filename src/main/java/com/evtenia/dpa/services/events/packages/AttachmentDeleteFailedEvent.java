/*
 * Records a failed attempt to remove a file from a package, with error severity, the
 * attachment-delete-failed type code and the delete-attachment command code. Null remarks become a
 * fixed default text.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class AttachmentDeleteFailedEvent extends AfterAttachmentDeleteEvent {

	private static final long serialVersionUID = 4580672616960234471L;

	public AttachmentDeleteFailedEvent(Object source,
			WebUserSession session,int domainId,
			long remoteIPAddress,ServiceFile file,PackageVO packageVO,String remarks) {
		// The file's path, name and size are copied by AfterPackageFileEvent now, which keeps them
		// available even if the file later disappears.
		super(source,session,domainId,Message.Severity.ERROR.getCode(),
				remoteIPAddress,packageVO,remarks==null?getDefaultRemarks():remarks,file);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_ATTACHMENT_DELETE_FAILED.getCode();
	}
	@Override
	public int getCommandCode() {
		return Command.DELETE_ATTACHMENT.getCode();
	}
	private static String getDefaultRemarks() {
		return "Attachment delete failed";
	}
}
