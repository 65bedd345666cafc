/*
 * Records a failed package creation as an event. The event carries ERROR severity, the
 * package-create-failed type code and the create-package command code, and uses a fixed default
 * remark when none is supplied.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageCreateFailedEvent extends AfterPackageCreateEvent {

	private static final long serialVersionUID = -1770596788045089720L;

	public PackageCreateFailedEvent(Object source, WebUserSession session, int id, long timestamp, 
			PackageVO packageVO, String remarks) {
		// Only null remarks fall back to the default text, so an empty string is passed through
		// unchanged.
		super(source, session, id, Message.Severity.ERROR.getCode(), timestamp, packageVO, 
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_CREATE_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.CREATE_PACKAGE.getCode();
	}

	private static String getDefaultRemarks() {
		return "Package create failed";
	}
}
