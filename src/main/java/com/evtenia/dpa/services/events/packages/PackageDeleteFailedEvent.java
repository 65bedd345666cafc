/*
 * Records a failed package deletion as an ERROR-severity event, tagged with the
 * package-delete-failed type code and the delete-package command code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageDeleteFailedEvent extends AfterPackageDeleteEvent {

	private static final long serialVersionUID = -2809686357399078411L;

	public PackageDeleteFailedEvent(Object source, WebUserSession session, int id, long timestamp, PackageVO packageVO, String remarks) {
		// The null check runs inside the super call's argument list because a constructor may do
		// nothing before calling super.
		super(source, session, id, Message.Severity.ERROR.getCode(), timestamp, packageVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_DELETE_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.DELETE_PACKAGE.getCode();
	}

	private static String getDefaultRemarks() {
		return "Package delete failed";
	}
}
