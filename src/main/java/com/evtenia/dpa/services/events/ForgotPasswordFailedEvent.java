/*
 * Records a failed forgot-password request as an error-severity event under the forgot-password
 * command. Unlike the file events, it hands remarks to the parent as given and substitutes no
 * default for null.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;

public class ForgotPasswordFailedEvent extends AfterForgotPasswordEvent
{

	private static final long serialVersionUID = -8760418344269008435L;

	public ForgotPasswordFailedEvent(Object source, UserSession session,
			int domainID,long startTime,String remarks) 
	{
		super(source,session,domainID,Message.Severity.ERROR.getCode(),
				startTime,remarks);
	}
	
	public int getTypeCode()
	{
		return EventType.FORGOT_PASSWORD_FAILED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.FORGOT_PASSWORD.getCode();
	}

}
