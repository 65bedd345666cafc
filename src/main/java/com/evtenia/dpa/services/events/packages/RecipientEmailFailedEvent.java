/*
 * Records a failed recipient email as an ERROR-severity event. Unlike the other package events, it
 * takes no user session or id, only the source, timestamp, package, recipient and remarks.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;

public class RecipientEmailFailedEvent extends AfterRecipientEmailEvent {

	private static final long serialVersionUID = -150771871443392180L;

	public RecipientEmailFailedEvent(Object source, long timestamp, 
			PackageVO packageVO, PackageRecipientVO recipientVO, String remarks) {
		// The parent receives severity first, then timestamp, package, recipient and remarks, and
		// null remarks fall back to the default.
		super(source, Message.Severity.ERROR.getCode(), timestamp, packageVO, recipientVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_RECIPIENT_EMAIL_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.RECIPIENT_EMAIL.getCode();
	}

	private static String getDefaultRemarks() {
		return "Failed to email recipient";
	}
}
