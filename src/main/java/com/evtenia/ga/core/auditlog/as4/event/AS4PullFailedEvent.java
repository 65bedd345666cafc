/*
 * Audit event recorded with ERROR severity when an AS4 pull request fails. The superclass builds
 * the pull trigger from the request, channel and subchannel.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.in.AS4InMessage;

public class AS4PullFailedEvent extends AfterAS4PullEvent {


	private static final long serialVersionUID = 78877917604431605L;

	public AS4PullFailedEvent(Object source, WebUserSession session, AS4InMessage message, String messageChannel, String subchannel, long time, String remarks) {
		// The remarks are passed on unchanged, with no default text when they are null.
		super(source, session, message, messageChannel, subchannel, Message.Severity.ERROR.getCode(), time, remarks);			
	}

	@Override
	public int getTypeCode() {
		return EventType.AS4_PULL_FAILED.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.PULL.getCode();
	}
}
