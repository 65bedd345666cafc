/*
 * Audit event recorded with ERROR severity when an inbound AS4 push fails. No files or body were
 * received and no receipt was sent.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.in.AS4InMessage;

import java.util.Collections;

public class AS4PushFailedEvent extends AfterAS4PushEvent {

	private static final long serialVersionUID = -1171445934157442815L;

	public AS4PushFailedEvent(Object source, WebUserSession session, AS4InMessage message, long time, boolean compressed, String remarks) {
		// Passes receiptSent false, an empty file list and no body XML; the push trigger is still
		// filled in if the message carries a user message.
		super(source, session, message, false, Collections.emptyList(), null, Message.Severity.ERROR.getCode(), time, compressed, remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.AS4_PUSH_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.PUSH.getCode();	
	}
}
