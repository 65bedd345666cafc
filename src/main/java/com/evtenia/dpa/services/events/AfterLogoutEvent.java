package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;

/**
 * Superclasse abstract di evento scatenato dopo il logout di un utente ai servizi.
 * 
 */
public abstract class AfterLogoutEvent extends AfterEvent 
{
	/**
	 * Costruttore
	 * 
	 * @param source the class where the event is generated
	 * @param session the user session reference
	 * @param domainId the domain id
	 * @param eventType the event type
	 * @param startTime the start transaction elapsed time
	 * @param reason the logout remarks, or null for the default text
	 */
	public AfterLogoutEvent(Object source, WebUserSession session, int domainId, char eventType, long startTime,
			String reason) 
	{
		// Remarks are resolved before the superclass call, because nothing may run before super in
		// a constructor.
		super(source, session, domainId, eventType, startTime, getRemarks(reason, session));
	}

	/**
	 * A non-null remark wins, even an empty one. Otherwise the text is built from the user name,
	 * so session must not be null in that case.
	 */
	private static String getRemarks(String remarks, WebUserSession session)
	{
		if (remarks != null)
		{
			return remarks;
		}

		return "User '" + session.getUserName() + "' logged out";
	}

}
