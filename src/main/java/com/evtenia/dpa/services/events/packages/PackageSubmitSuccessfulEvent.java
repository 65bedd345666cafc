/*
 * Records a successful package submission as an INFO-severity event with the
 * package-submit-successful type code and the submit-package command code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageSubmitSuccessfulEvent extends AfterPackageSubmitEvent {

	private static final long serialVersionUID = -6241072552163877388L;

	public PackageSubmitSuccessfulEvent(Object source, WebUserSession session, int id, long timestamp, PackageVO packageVO, String remarks) {
		super(source, session, id, Message.Severity.INFO.getCode(), timestamp, packageVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_SUBMIT_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.SUBMIT_PACKAGE.getCode();
	}

	/**
	 * Supplies the remarks used whenever the constructor receives null; because it is private,
	 * callers replace it only by passing their own text.
	 */
	private static String getDefaultRemarks() {
		return "Package submitted successfully";
	}
}
