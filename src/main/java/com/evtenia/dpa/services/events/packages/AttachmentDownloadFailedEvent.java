/*
 * Records a failed attachment download with error severity and the download-attachment command
 * code. It keeps the recipient through AfterAttachmentDownloadEvent and substitutes a fixed text
 * for null remarks.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class AttachmentDownloadFailedEvent extends AfterAttachmentDownloadEvent {

	private static final long serialVersionUID = -4006212000665794624L;

	public AttachmentDownloadFailedEvent(Object source,WebUserSession session,
					int domainId,long remoteIPAddress,BaseFile file,
					PackageVO packageVO,PackageRecipientVO recipient,String remarks) {
		// The recipient goes in just after the package, ahead of remarks and file, matching
		// AfterAttachmentDownloadEvent's order. The recipient is kept there for getRecipientEmail.
		super(source,session,domainId,Message.Severity.ERROR.getCode(),remoteIPAddress,
				packageVO,recipient,remarks==null?getDefaultRemarks():remarks,file);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_ATTACHMENT_DOWNLOAD_FAILED.getCode();
	}
	@Override
	public int getCommandCode() {
		return Command.DOWNLOAD_ATTACHMENT.getCode();
	}
	private static String getDefaultRemarks() {
		return "Attachment download failed";
	}
}
