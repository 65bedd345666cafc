/*
 * Records a session disconnect as an info-severity event under the disconnect command and event
 * type.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class DisconnectEvent extends AfterEvent 
{


	private static final long serialVersionUID = -2666011051039681508L;

	public DisconnectEvent(Object source, WebUserSession session,int domainID,long startTime) 
	{
		// There is no remarks parameter, so every instance carries the same fixed text and the
		// caller chooses only the domain ID and start time.
		super(source, session,domainID, Message.Severity.INFO.getCode(),
				startTime,getDefaultRemarks());
	}
	
	public int getTypeCode()
	{
		return EventType.DISCONNECT.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.DISCONNECT.getCode();
	}
	
	private static String getDefaultRemarks() 
	{
		return "Disconnected";//$NON-NLS-1$
	}
}
