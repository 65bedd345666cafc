/*
 * Records a failed package read as an ERROR-severity event. Unlike the create or delete events, it
 * also carries the recipient involved alongside the package.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageReadFailedEvent extends AfterPackageReadEvent {

	private static final long serialVersionUID = 988829651380137783L;

	public PackageReadFailedEvent(Object source, WebUserSession session, int id, long timestamp, PackageVO packageVO, PackageRecipientVO recipientVO, String remarks) {
		// The recipient is passed to the parent between the package and the remarks, and a null
		// remark is replaced by the fixed default text.
		super(source, session, id, Message.Severity.ERROR.getCode(), timestamp, packageVO, recipientVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_READ_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.READ_PACKAGE.getCode();
	}

	private static String getDefaultRemarks() {
		return "Package read failed";
	}
}
