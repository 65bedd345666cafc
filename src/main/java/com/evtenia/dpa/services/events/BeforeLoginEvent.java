/*
 * Raised before a web login. The domain id is fixed at -1 instead of being read from the session's
 * user, and the event prints type, id and session.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;

public class BeforeLoginEvent extends BeforeEvent
{
	
	public BeforeLoginEvent(Object source,WebUserSession session)
	{
		super(source,session,-1);
	}
	
	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_LOGIN.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.LOGIN.getCode();
	}
	
	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+session+"\n";
	}
}
