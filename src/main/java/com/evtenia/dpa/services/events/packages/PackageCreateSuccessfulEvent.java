/*
 * Records a successful package creation as an INFO-severity event. It has the
 * package-create-successful type code and shares the create-package command code with its failure
 * counterpart.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageCreateSuccessfulEvent extends AfterPackageCreateEvent {

	private static final long serialVersionUID = -8742844102567449663L;

	public PackageCreateSuccessfulEvent(Object source, WebUserSession session, int id, long timestamp, 
			PackageVO packageVO, String remarks) {
		// Severity is fixed here rather than taken from the caller, so every instance reports
		// INFO, and null remarks become the default text.
		super(source, session, id, Message.Severity.INFO.getCode(), timestamp, packageVO, 
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_CREATE_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.CREATE_PACKAGE.getCode();
	}

	private static String getDefaultRemarks() {
		return "Package created successfully";
	}
}
