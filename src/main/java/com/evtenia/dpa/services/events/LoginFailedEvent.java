/*
 * Records a failed login as an error-severity event under the login command. It keeps the
 * LoginException passed in, which callers read back through getLoginException.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class LoginFailedEvent extends AfterLoginEvent
{

	private static final long serialVersionUID = -8406757330309981308L;

	/**
	 * May be null, because the constructor stores whatever it is given.
	 */
	private LoginException exp = null;
	
	public LoginFailedEvent(Object source, WebUserSession session,int domainID,
			long startTime, String remarks,LoginException exp) 
	{
		super(source,session,domainID, Message.Severity.ERROR.getCode(),
				startTime,(remarks == null ? 
				getDefaultRemarks(session) : remarks));
		this.exp = exp;
	}
	
	public int getTypeCode()
	{
		return EventType.LOGIN_FAILED.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.LOGIN.getCode();
	}
	
	public LoginException getLoginException()
	{
		return exp;
	}
	
	/**
	 * Public, so other code can reuse the same fallback text; the session argument is not read.
	 */
	public static String getDefaultRemarks(WebUserSession session)
	{
		return "Login failed";//$NON-NLS-1$
	}
}
