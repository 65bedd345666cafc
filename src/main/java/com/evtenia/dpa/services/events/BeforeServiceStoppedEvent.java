/*
 * Stop counterpart of the service-started event: it uses domain id -1, the before-service-stopped
 * type and the same SERVICE command code, and prints type, id and session.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

public class BeforeServiceStoppedEvent extends BeforeEvent
{
	public BeforeServiceStoppedEvent(Object source,UserSession session)
	{
		super(source,session,-1);
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.BEFORE_SERVICE_STOPPED.getCode();
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.SERVICE.getCode();
	}
	
	public String toString()
	{
		return "type = "+getTypeCode()+"\n"+
			"ID = "+id+"\n"+session+"\n";
	}
}
