package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;

/**
 * superclasse abstract di evento scatenato dopo il login di un utente ai servizi.
 * 
 */
public abstract class AfterLoginEvent extends AfterEvent 
{
	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param domainId the domain id
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the login remarks
	 */
	public AfterLoginEvent(Object source, WebUserSession session, int domainId, char eventType, long startTime,
			String reason) 
	{
		// Adds nothing beyond the base event; the reason is passed through unchanged as the
		// remarks.
		super(source, session, domainId, eventType, startTime, reason);
	}
}
