/*
 * Records a successful removal of a package from a recipient's inbox, with info severity. It
 * shares the inbox-removal command code with the failure event and is told apart by the
 * inbox-removal-successful type code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class InboxRemovalSuccessfulEvent extends AfterInboxRemovalEvent {

	private static final long serialVersionUID = -5327336340104331545L;

	public InboxRemovalSuccessfulEvent(Object source,WebUserSession session,
			int domainId,long remoteIPAddress,PackageVO packageVO,
			PackageRecipientVO recipientVO,String remarks) {
		// The recipient is kept by AfterPackageRecipientEvent, and null remarks are replaced with
		// the success text before reaching the parent.
		super(source,session,domainId,Message.Severity.INFO.getCode(),
				remoteIPAddress,packageVO,recipientVO,remarks==null?getDefaultRemarks():remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_INBOX_REMOVAL_SUCCESSFUL.getCode();
	}
	@Override
	public int getCommandCode() {
		return Command.INBOX_REMOVAL.getCode();
	}

	private static String getDefaultRemarks() {
		return "Inbox Removal Successful";
	}

}
