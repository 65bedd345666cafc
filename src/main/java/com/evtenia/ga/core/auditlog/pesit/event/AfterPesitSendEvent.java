/*
 * Fixes the command code for every PeSIT after-event on the send side, leaving subclasses to
 * supply only the event type code.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.UserSession;

/**
 * <!-- AfterPesitSendEvent -->
 * Abstract class for handling the Pesit after send events
 */
public abstract class AfterPesitSendEvent extends AfterPesitEvent {

	private static final long serialVersionUID = -9195860625068209672L;

	public AfterPesitSendEvent(Object source, UserSession session, int domainId, 
			char severity, long id, String remarks) {
		super(source, session, domainId, severity, id, remarks);
	}

	/**
	 * The same value is returned for the successful and the failed send event.
	 */
	@Override
	public int getCommandCode() {
		return Command.SEND.getCode();
	}
}
