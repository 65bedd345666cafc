/*
 * Records a logout as an info-severity event under the logout command. The caller's domain ID and
 * remarks go to the parent unchanged, with no default for null remarks.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class LogoutEvent extends AfterLogoutEvent
{

	public LogoutEvent(Object source, WebUserSession session,
			int domainID,long startTime,String remarks) 
	{
		super(source,session,domainID, Message.Severity.INFO.getCode(),
				startTime,remarks);
	}

	public int getTypeCode()
	{
		return EventType.LOGOUT.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.LOGOUT.getCode();
	}
}
