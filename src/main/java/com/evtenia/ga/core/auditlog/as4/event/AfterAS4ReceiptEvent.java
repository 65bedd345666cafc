/*
 * Base for receipt audit events; it only works out the domain id and passes everything else to the
 * AS4 base event.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.in.AS4InMessage;

public abstract class AfterAS4ReceiptEvent extends AfterAS4Event {
	
	private static final long serialVersionUID = 7038283359675996845L;

	public AfterAS4ReceiptEvent(Object source, WebUserSession session, AS4InMessage message, char severity, long time, String remarks) {		
		// The only base here that also accepts a null session; a null session, user or domain
		// gives domain id -1.
		super(source, session, message, (session!=null && session.getUser()!=null && session.getUser().getDomain()!=null)?session.getUser().getDomain().getId():-1, severity, time, remarks);
	}
}
