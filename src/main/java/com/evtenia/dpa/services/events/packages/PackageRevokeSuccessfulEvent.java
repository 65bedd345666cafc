/*
 * Records a successful package revocation as an INFO-severity event. It shares the revoke-package
 * command code with its failure counterpart but reports its own type code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageRevokeSuccessfulEvent extends AfterPackageRevokeEvent {

	/**
	 * Changing this value makes instances serialized under the current value fail to deserialize.
	 */
	private static final long serialVersionUID = 828440631978323220L;

	public PackageRevokeSuccessfulEvent(Object source, WebUserSession session, int id, long timestamp, PackageVO packageVO, String remarks) {
		super(source, session, id, Message.Severity.INFO.getCode(), timestamp, packageVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_REVOKE_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.REVOKE_PACKAGE.getCode();
	}

	private static String getDefaultRemarks() {
		return "Package revoked successfully";
	}
}
