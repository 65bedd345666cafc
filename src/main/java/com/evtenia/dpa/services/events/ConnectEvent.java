/*
 * Records an established web connection at INFO severity with domain id -1. It always uses the
 * same default remark, because the constructor accepts no remarks of its own.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.WebUserSession;

public class ConnectEvent extends AfterEvent
{
	private static final long serialVersionUID = -4699816353326674856L;

	public ConnectEvent(Object source,WebUserSession session,long time)
	{
		super(source,session,-1,Message.Severity.INFO.getCode(),time,getDefaultRemarks());
	}

	public int getTypeCode() {
		return com.evtenia.dpa.services.EventType.CONNECT.getCode();
	}

	public int getCommandCode() {
		return com.evtenia.dpa.services.Command.CONNECT.getCode();
	}
	
	private static String getDefaultRemarks() {
		return "Connection established";
	}
}
