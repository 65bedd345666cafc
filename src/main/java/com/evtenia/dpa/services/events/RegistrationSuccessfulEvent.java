/*
 * Records a successful registration as an info-severity event under the registration command. The
 * domain ID and remarks are forwarded to the parent as given, and a null remark is not replaced.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;

public class RegistrationSuccessfulEvent extends AfterRegistrationEvent
{

	private static final long serialVersionUID = 8447846617800981855L;

	public RegistrationSuccessfulEvent(Object source, UserSession session,
			int domainID,long startTime, String remarks) 
	{
		super(source,session,domainID, Message.Severity.INFO.getCode(),
				startTime,remarks);
	}

	public int getTypeCode()
	{
		return EventType.REGISTRATION_SUCCESSFUL.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.REGISTRATION.getCode();
	}

}
