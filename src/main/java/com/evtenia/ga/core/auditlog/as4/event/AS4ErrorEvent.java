/*
 * Audit event for an AS4 error signal received on an inbound message. It extracts the error's own
 * id and the id it refers to into a signal trigger that the audit log reads through getAs4.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.ErrorMessage;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.core.auditlog.as4.AS4SignalMessageTrigger;

public class AS4ErrorEvent extends AfterAS4Event {

	private static final long serialVersionUID = 2254521068193963801L;
	
	private AS4SignalMessageTrigger as4 = null;

	public AS4ErrorEvent(Object source, WebUserSession session, AS4InMessage message, long time, String remarks) {		
		// The session must be non-null; the domain id falls back to -1 when the session has no
		// user or the user has no domain.
		super(source, session, message, session.getUser()!=null && session.getUser().getDomain()!=null?session.getUser().getDomain().getId():-1, Message.Severity.INFO.getCode(), time ,remarks);
		// No exchange pattern is known for errors, so the trigger's getMessageExchangePattern
		// returns null.
		this.as4 = new AS4SignalMessageTrigger(null);
		ErrorMessage error = message.getMessage().getError();
		// When the inbound message carries no error part, both ids on the trigger stay null.
		if(error!=null) {
			this.as4.setMessageId(error.getMessageId());
			this.as4.setOriginalMessageId(error.getRefToMessageId());
		}
	}

	public AS4SignalMessageTrigger getAs4() {
		return as4;
	}

	@Override
	public int getTypeCode() {
		return EventType.AS4_ERROR.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.ERROR_RECEIVED.getCode();	
	}
}
