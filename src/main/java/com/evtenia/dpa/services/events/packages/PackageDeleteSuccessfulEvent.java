/*
 * Records a successful package deletion as an INFO-severity event. getTypeCode sets it apart from
 * the failure event, while getCommandCode returns the same delete-package code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class PackageDeleteSuccessfulEvent extends AfterPackageDeleteEvent {

	private static final long serialVersionUID = 2684489343967712824L;

	public PackageDeleteSuccessfulEvent(Object source, WebUserSession session, int id, long timestamp, PackageVO packageVO, String remarks) {
		super(source, session, id, Message.Severity.INFO.getCode(), timestamp, packageVO,
				remarks == null ? getDefaultRemarks() : remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_DELETE_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.DELETE_PACKAGE.getCode();
	}

	/**
	 * Static so it can be called inside the super constructor's arguments, where instance methods
	 * cannot yet be used.
	 */
	private static String getDefaultRemarks() {
		return "Package deleted successfully";
	}
}
