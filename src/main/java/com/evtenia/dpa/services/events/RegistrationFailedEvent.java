/*
 * Records a failed registration as an error-severity event under the registration command. The
 * caller's domain ID and remarks are forwarded to the parent unchanged, and no default text
 * replaces a null remark.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;

public class RegistrationFailedEvent extends AfterRegistrationEvent
{

	private static final long serialVersionUID = 5049125886790101783L;

	public RegistrationFailedEvent(Object source, UserSession session,
			int domainID,long startTime, String remarks) 
	{
		super(source,session,domainID, Message.Severity.ERROR.getCode(),
				startTime,remarks);
	}
	
	public int getTypeCode()
	{
		return EventType.REGISTRATION_FAILED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.REGISTRATION.getCode();
	}
}
