/*
 * Fixes the command code for every PeSIT after-event on the receive side, leaving subclasses to
 * supply only the event type code.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.UserSession;

/**
 * <!-- AfterPesitReceiveEvent -->
 * Abstract class for handling the Pesit after receive events
 */
public abstract class AfterPesitReceiveEvent extends AfterPesitEvent {

	private static final long serialVersionUID = 8146891264213859047L;

	public AfterPesitReceiveEvent(Object source, UserSession session, int domainId, 
			char severity, long id, String remarks) {
		super(source, session, domainId, severity, id, remarks);
	}

	/**
	 * The same value is returned for the successful and the failed receive event.
	 */
	@Override
	public int getCommandCode() {
		return Command.RECEIVE.getCode();
	}
}
