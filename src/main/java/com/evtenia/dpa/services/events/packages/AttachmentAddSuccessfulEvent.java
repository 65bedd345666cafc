/*
 * Records a file successfully added to a package, with info severity. It shares the add-attachment
 * command code with the failure event and is told apart by the attachment-add-successful type
 * code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class AttachmentAddSuccessfulEvent extends AfterAttachmentAddEvent {

	private static final long serialVersionUID = -6618631488860144571L;

	public AttachmentAddSuccessfulEvent(Object source,
			WebUserSession session,int domainId,
			long remoteIPAddress,BaseFile file,PackageVO packageVO,String remarks) {
		// Accepts any BaseFile, where the failure event takes a ServiceFile. Null remarks are
		// replaced with the default text.
		super(source,session,domainId,Message.Severity.INFO.getCode(),
				remoteIPAddress,packageVO,remarks==null?getDefaultRemarks():remarks,file);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_ATTACHMENT_ADD_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.ADD_ATTACHMENT.getCode();
	}

	private static String getDefaultRemarks() {
		return "Attachment added successfully";
	}
}
