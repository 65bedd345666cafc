/*
 * Records a successful package read as an INFO-severity event carrying both the package and the
 * recipient, under the package-read-successful type code and the read-package command code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageReadSuccessfulEvent extends AfterPackageReadEvent {

	private static final long serialVersionUID = -5250666280866184441L;

	public PackageReadSuccessfulEvent(Object source, WebUserSession session, int id, long timestamp, PackageVO packageVO, PackageRecipientVO recipientVO, String remarks) {
		super(source, session, id, Message.Severity.INFO.getCode(), timestamp, packageVO, recipientVO, remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		// Together with getCommandCode, this lets a consumer tell the outcome apart from the
		// operation: both read events share the read-package command but differ in type code.
		return EventType.PACKAGE_READ_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.READ_PACKAGE.getCode();
	}

	private static String getDefaultRemarks() {
		return "Package read successfully";
	}
}
