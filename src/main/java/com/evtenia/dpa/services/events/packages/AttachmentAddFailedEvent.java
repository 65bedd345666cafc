/*
 * Records a failed attempt to add a file to a package, with error severity, the
 * attachment-add-failed type code and the add-attachment command code. Null remarks become a fixed
 * default text.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class AttachmentAddFailedEvent extends AfterAttachmentAddEvent {

	private static final long serialVersionUID = 4580672616960234471L;

	public AttachmentAddFailedEvent(Object source,
			WebUserSession session,int domainId,
			long remoteIPAddress,ServiceFile file,
			PackageVO packageVO,String remarks)
	{
		// The ServiceFile fills the BaseFile parameter, so AfterPackageFileEvent reads its path,
		// name and size during construction.
		super(source,session,domainId,Message.Severity.ERROR.getCode(),
				remoteIPAddress,packageVO,remarks==null?getDefaultRemarks():remarks,file);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_ATTACHMENT_ADD_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.ADD_ATTACHMENT.getCode();
	}

	private static String getDefaultRemarks() {
		return "Attachment add failed";
	}

}
