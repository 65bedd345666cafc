/*
 * Marks a successful PeSIT receive. It overrides trigger building so that the received file is
 * attached.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

/**
 * <!-- PesitReceiveSuccessfulEvent -->
 * This class naturally models a Pesit receive successful event
 */
public class PesitReceiveSuccessfulEvent extends AfterPesitReceiveEvent {

	private static final long serialVersionUID = 7536781143532710607L;

	public PesitReceiveSuccessfulEvent(Object source, WebUserSession userSession, 
			char severity, long id, String remarks) {
		// The domain id is -1 when the session, user or domain is missing.
		super(source, userSession, userSession != null && 
				userSession.getUser() != null && userSession.getUser().getDomain() != null ? 
				userSession.getUser().getDomain().getId(): -1, severity, id, remarks);
	}

	@Override
	public PesitTrigger getPesit(){
		return new PesitTrigger(transferContext, preconnectId, transferContext.getFile(), null, null);
	}
	
	@Override
	public int getTypeCode() {
		return EventType.PESIT_RECEIVE_SUCCESSFUL.getCode();
	}
}
