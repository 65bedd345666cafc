/*
 * Marks a successful PeSIT send. It resolves the domain id from the web session and keeps the
 * inherited trigger, so no file is attached to it.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

/**
 * <!-- PesitSendSuccessfulEvent -->
 * This class naturally models a Pesit send successful event
 */
public class PesitSendSuccessfulEvent extends AfterPesitSendEvent {

	private static final long serialVersionUID = -9028568231798579556L;

	public PesitSendSuccessfulEvent(Object source, WebUserSession userSession, 
			char severity, long id, String remarks) {
		// The domain id is -1 when the session, user or domain is missing.
		super(source, userSession, userSession != null && 
				userSession.getUser() != null && userSession.getUser().getDomain() != null ? 
				userSession.getUser().getDomain().getId(): -1, severity, id, remarks);
	}

	@Override
	public int getTypeCode() {
		return EventType.PESIT_SEND_SUCCESSFUL.getCode();
	}
}
