/*
 * Records a successful attachment download with info severity, the attachment-download-successful
 * type code and the same download-attachment command code as the failure event. Null remarks
 * become a fixed success text.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class AttachmentDownloadSuccessfulEvent extends AfterAttachmentDownloadEvent {
	private static final long serialVersionUID = 8134172528111389432L;

	public AttachmentDownloadSuccessfulEvent(Object source,
			WebUserSession session,int domainId,
			long remoteIPAddress,BaseFile file,PackageVO packageVO,
			PackageRecipientVO recipient,String remarks) {
		// The recipient is kept by the parent for getRecipientEmail, and the file's details are
		// copied by AfterPackageFileEvent during construction.
		super(source,session,domainId,Message.Severity.INFO.getCode(),remoteIPAddress,
				packageVO,recipient,remarks==null?getDefaultRemarks():remarks,file);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_ATTACHMENT_DOWNLOAD_SUCCESSFUL.getCode();
	}
	@Override
	public int getCommandCode() {
		return Command.DOWNLOAD_ATTACHMENT.getCode();
	}
	private static String getDefaultRemarks() {
		return "Attachment downloaded successfully";
	}
}
