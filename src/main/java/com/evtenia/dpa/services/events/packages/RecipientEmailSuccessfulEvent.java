/*
 * Records a successful recipient email as an INFO-severity event carrying the package and
 * recipient without a session or id. It uses the package-recipient-email-successful type code and
 * the recipient-email command code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;

public class RecipientEmailSuccessfulEvent extends AfterRecipientEmailEvent {

	private static final long serialVersionUID = 9174965780098352873L;

	public RecipientEmailSuccessfulEvent(Object source, long timestamp, 
			PackageVO packageVO, PackageRecipientVO recipientVO, String remarks) {
		super(source, Message.Severity.INFO.getCode(), timestamp, packageVO, recipientVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_RECIPIENT_EMAIL_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		// This is the same command code as the failure event, so only getTypeCode tells the two
		// outcomes apart.
		return Command.RECIPIENT_EMAIL.getCode();
	}

	private static String getDefaultRemarks() {
		return "Recipient was emailed successfully";
	}
}
