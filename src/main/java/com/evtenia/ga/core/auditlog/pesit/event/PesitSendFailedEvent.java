/*
 * Marks a failed PeSIT send. It derives the domain id from the web session and uses the inherited
 * trigger, which includes an error code and phase when one is set.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

/**
 * <!-- PesitSendFailedEvent -->
 * This class naturally models a Pesit send failed event
 */
public class PesitSendFailedEvent extends AfterPesitSendEvent {

	private static final long serialVersionUID = 6610276624147684462L;

	public PesitSendFailedEvent(Object source, WebUserSession userSession, 
			char severity, long id, String remarks) {
		// Falls back to -1 when the session, its user, or the user's domain is null. For example,
		// a session whose user has no domain yields -1.
		super(source, userSession, userSession != null && 
				userSession.getUser() != null && userSession.getUser().getDomain() != null ? 
				userSession.getUser().getDomain().getId(): -1, severity, id, remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PESIT_SEND_FAILED.getCode();
	}

}
