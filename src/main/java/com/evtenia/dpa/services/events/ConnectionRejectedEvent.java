/*
 * Records a rejected connection at ERROR severity with domain id -1 and remarks supplied by the
 * caller. It shares the CONNECT command code with the successful connect event.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.UserSession;

public class ConnectionRejectedEvent extends AfterEvent
{
	public ConnectionRejectedEvent(Object source,UserSession session,long time,String remarks)
	{
		super(source,session,-1,Message.Severity.ERROR.getCode(),time,remarks);
	}
	
	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.CONNECT.getCode();
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.CONNECTION_REJECTED.getCode();
	}
}
