package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

/**
 * Superclasse abstract di event scatenato dopo la richiesta di reset password da parte di un utente.
 * 
*/
public abstract class AfterForgotPasswordEvent extends AfterEvent 
{
	/**
	 * Adds no state of its own; the reason is passed through unchanged as the event remarks.
	 */
	private static final long serialVersionUID = -6555219412553664111L;

	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param domainId the domain id
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the reset password event remarks
	 */
	public AfterForgotPasswordEvent(Object source, UserSession session, int domainId, char eventType, long startTime,
									String reason) 
	{
		// The session is a plain UserSession rather than a WebUserSession, so no web-session
		// fields are required here.
		super(source, session, domainId, eventType, startTime, reason);
	}
}
