/*
 * Records a successful forgot-password request as an info-severity event under the forgot-password
 * command. It takes a general UserSession rather than a WebUserSession and hands remarks to the
 * parent without replacing a null.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;

public class ForgotPasswordSuccessfulEvent extends AfterForgotPasswordEvent
{

	private static final long serialVersionUID = 7459564622740148775L;

	public ForgotPasswordSuccessfulEvent(Object source, UserSession session,
			int domainID,long startTime,String remarks) 
	{
		super(source,session,domainID,Message.Severity.INFO.getCode(),
				startTime,remarks);
	}
	
	public int getTypeCode()
	{
		return EventType.FORGOT_PASSWORD_SUCCESSFUL.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.FORGOT_PASSWORD.getCode();
	}

}
