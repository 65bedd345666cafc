/*
 * Signals a registration before it is processed, with the caller supplying the domain id. It
 * reports the before-registration type and the REGISTRATION command and prints type, id and
 * session.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

public class BeforeRegistrationEvent extends BeforeEvent
{
	private static final long serialVersionUID = 4287297257972196079L;

	public BeforeRegistrationEvent(Object source,UserSession session,int domainId)
	{
		super(source,session,domainId);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_REGISTRATION.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.REGISTRATION.getCode();
	}
	
	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+session+"\n";
	}
}
