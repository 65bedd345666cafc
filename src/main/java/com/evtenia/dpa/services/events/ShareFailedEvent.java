/*
 * Records a failed share of a service file as an after-share event of error severity. Consumers
 * tell it apart by the share-failed type code and the share command code.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class ShareFailedEvent extends AfterShareEvent {

	private static final long serialVersionUID = 8750033613953438041L;

	/**
	 * Takes the file before the remarks, the reverse of ShareSuccessfulEvent's constructor. Null
	 * remarks are passed on unchanged, with no default text.
	 */
	public ShareFailedEvent(Object source,
			WebUserSession session,
			long remoteIPAddress,
			ServiceFile file, String remarks) {
		super(source, session, Message.Severity.ERROR.getCode(),
				remoteIPAddress, remarks, file);
	}

	@Override
	public int getTypeCode() {
		return EventType.SHARE_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.SHARE.getCode();
	}

}
