package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

/**
 * Superclasse abstract di event scatenato dopo una richiesta di registrazione al servizio.
 * 
 */
public abstract class AfterRegistrationEvent extends AfterEvent 
{
	private static final long serialVersionUID = -7332735239460029975L;

	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param domainId the domain id
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the registration request remarks
	 */
	public AfterRegistrationEvent(Object source, UserSession session, int domainId, char eventType, long startTime,
			String reason) 
	{
		super(source, session, domainId, eventType, startTime, reason);
	}
}
