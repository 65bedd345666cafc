/*
 * Records the start of multi-factor authentication as an info-severity login event. Its command
 * code is the partial-login command rather than the full login command that the other login events
 * use.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class MFAInitiatedSuccessfulEvent extends AfterLoginEvent
{

	private static final long serialVersionUID = 643820429333474299L;

	public MFAInitiatedSuccessfulEvent(Object source, WebUserSession session,
			int domainID,long startTime,String remarks) 
	{
		super(source,session,domainID, Message.Severity.INFO.getCode(),
				startTime,remarks);
	}
	
	public int getTypeCode()
	{
		return EventType.MFA_INITIATED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.PARTIAL_LOGIN.getCode();
	}

}
