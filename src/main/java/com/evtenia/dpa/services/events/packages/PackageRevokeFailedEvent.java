/*
 * Records a failed package revocation as an ERROR-severity event with the package-revoke-failed
 * type code and the revoke-package command code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageRevokeFailedEvent extends AfterPackageRevokeEvent {

	private static final long serialVersionUID = -891371129587138948L;

	public PackageRevokeFailedEvent(Object source, WebUserSession session, int id, long timestamp, PackageVO packageVO, String remarks) {
		// Passing null remarks yields the default message below, and any non-null text, even
		// blank, is stored as given.
		super(source, session, id, Message.Severity.ERROR.getCode(), timestamp, packageVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_REVOKE_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.REVOKE_PACKAGE.getCode();
	}

	private static String getDefaultRemarks() {
		return "Package revoked failed";
	}
}
