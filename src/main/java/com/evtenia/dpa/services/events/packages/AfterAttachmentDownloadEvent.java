/*
 * Abstract base for attachment-download outcomes. Besides the file details that
 * AfterPackageFileEvent captures, it keeps the package recipient that was passed in, so listeners
 * can read that recipient's email address.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterAttachmentDownloadEvent extends AfterPackageFileEvent {
	private static final long serialVersionUID = 3340810591493234379L;

	public AfterAttachmentDownloadEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,
			PackageRecipientVO recipient,String remarks,BaseFile file) {
		super(source,session,domainId,severity,remoteIPAddress,packageVO,remarks,file);
		this.recipient = recipient;
	}
	/**
	 * Returns null when no recipient was given, otherwise the email address stored on the
	 * recipient record.
	 */
	public String getRecipientEmail() {
		if(recipient!=null)
			return recipient.getEmailAddress();
		return null;
	}
	private PackageRecipientVO recipient=null;
}
