/*
 * Signals a forgot-password request before it is handled. The caller supplies the domain id
 * instead of it being read from the session, and the event reports the before-forgot-password type
 * and the FORGOT_PASSWORD command.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

public class BeforeForgotPasswordEvent extends BeforeEvent
{
	private static final long serialVersionUID = -8485307399345468579L;

	public BeforeForgotPasswordEvent(Object source,UserSession session,int domainId)
	{
		super(source,session,domainId);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_FORGOT_PASSWORD.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.FORGOT_PASSWORD.getCode();
	}
	
	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+session+"\n";
	}
}
