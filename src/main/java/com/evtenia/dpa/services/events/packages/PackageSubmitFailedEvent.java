/*
 * Records a failed package submission as an ERROR-severity event under the package-submit-failed
 * type code and the submit-package command code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageSubmitFailedEvent extends AfterPackageSubmitEvent {

	private static final long serialVersionUID = 999198613982988698L;

	public PackageSubmitFailedEvent(Object source, WebUserSession session, int id, long timestamp, PackageVO packageVO, String remarks) {
		// The severity code comes from the ERROR constant, not from any argument, so every
		// instance of this class has the same severity.
		super(source, session, id, Message.Severity.ERROR.getCode(), timestamp, packageVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_SUBMIT_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.SUBMIT_PACKAGE.getCode();
	}

	private static String getDefaultRemarks() {
		return "Package sumbit failed";
	}
}
