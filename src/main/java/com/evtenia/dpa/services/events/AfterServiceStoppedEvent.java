/*
 * Marks a service stop with the domain id fixed at -1; toString prints the raw id field, which is
 * 0 until getId is called, plus the session and the start and end times.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

/**
 * Superclasse abstract di event scatenato dopo lo spegnimento di un servizio.
 * 
 */
public abstract class AfterServiceStoppedEvent extends AfterEvent 
{
	public AfterServiceStoppedEvent(Object source, UserSession session,
			char eventType, long startTimeInMillis, String reason) 
	{
		super(source, session, -1, eventType, startTimeInMillis, reason);
	}

	@Override
	public String toString()
	{
		return "type = " + getTypeCode() + "\n"
		+ "ID = " + id + "\n"
		+ session + "\n"
		+ "startTime = " + startTimeInMillis + "\n"
		+ "endTime = " + time + "\n";
	}
}
