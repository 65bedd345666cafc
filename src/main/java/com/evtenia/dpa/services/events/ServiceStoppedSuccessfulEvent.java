/*
 * Records a successful service stop as an info-severity event under the service command. No domain
 * ID is passed, and remarks reach the parent unchanged, including a null.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;

public class ServiceStoppedSuccessfulEvent extends AfterServiceStoppedEvent
{

	public ServiceStoppedSuccessfulEvent(Object source, UserSession session,
			long startTime,String remarks) 
	{
		super(source,session,Message.Severity.INFO.getCode(),startTime,remarks);
	}

	public int getTypeCode()
	{
		return EventType.SERVICE_STOPPED_SUCCESSFUL.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.SERVICE.getCode();
	}

}
