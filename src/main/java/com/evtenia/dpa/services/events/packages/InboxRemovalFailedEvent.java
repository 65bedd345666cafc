/*
 * Records a failed removal of a package from a recipient's inbox, with error severity, the
 * inbox-removal-failed type code and the inbox-removal command code. Null remarks become a fixed
 * default text.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class InboxRemovalFailedEvent extends AfterInboxRemovalEvent {

	private static final long serialVersionUID = -5327336340104331545L;

	public InboxRemovalFailedEvent(Object source,WebUserSession session,
			int domainId,long remoteIPAddress,PackageVO packageVO,
			PackageRecipientVO recipientVO,String remarks) {
		// The recipient travels up to AfterPackageRecipientEvent, which serves its email address
		// and SMS phone.
		super(source,session,domainId,Message.Severity.ERROR.getCode(),
				remoteIPAddress,packageVO,recipientVO,remarks==null?getDefaultRemarks():remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_INBOX_REMOVAL_FAILED.getCode();
	}
	@Override
	public int getCommandCode() {
		return Command.INBOX_REMOVAL.getCode();
	}

	private static String getDefaultRemarks() {
		return "Inbox Removal Failed";
	}

}
