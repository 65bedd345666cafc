/*
 * Records a successful share of a service file as an after-share event of info severity. It is
 * told apart by the share-successful type code and carries the same share command code as the
 * failure event.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class ShareSuccessfulEvent extends AfterShareEvent {

	private static final long serialVersionUID = -6348428905195626091L;

	/**
	 * Remarks come before the file here, and null remarks are passed on unchanged.
	 */
	public ShareSuccessfulEvent(Object source,
			WebUserSession session,
			long remoteIPAddress,
			String remarks,
			ServiceFile file) {
		super(source, session, Message.Severity.INFO.getCode(),
				remoteIPAddress, remarks, file);
	}

	@Override
	public int getTypeCode() {
		return EventType.SHARE_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.SHARE.getCode();
	}

}
