/*
 * Records a successful login as an info-severity event under the login command. The domain ID
 * comes from the session's user. The remarks are built by getRemarks from the session's user name
 * and the current security settings.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;

public class LoginSuccessfulEvent extends AfterLoginEvent
{

	private static final long serialVersionUID = 54727394760411444L;

	public LoginSuccessfulEvent(Object source, WebUserSession session,
			long startTime,String remarks) 
	{
		// The session must have a user with a domain, because both are dereferenced before the
		// parent constructor runs.
		super(source,session,session.getUser().getDomain().getId(),
				Message.Severity.INFO.getCode(),startTime,getRemarks(remarks,session));
	}
	
	public int getTypeCode()
	{
		return EventType.LOGIN_SUCCESSFUL.getCode();
	}
	
	public int getCommandCode()
	{
		return Command.LOGIN.getCode();
	}
	
	/**
	 * When the user is anonymous and the setting is on, the caller's remarks are ignored.
	 * Otherwise null remarks become a default, so a user named bob gives "User 'bob' logged in".
	 */
	private static String getRemarks(String remarks,WebUserSession session)
	{
		WebUserVO user = session.getUser();
		// Anonymous logins may record the password when the security settings ask for it
		if(user.isAnonymous() && 
				WebUserSecuritySettings.getCurrentSettings().isShowAnonymousPasswordInRemarks())
		{
			return "User '" + session.getUserName() + //$NON-NLS-1$
					"' logged in with password '" + //$NON-NLS-1$
					user.getDefaultWebUserPrincipal().getPassword() + "'";			 //$NON-NLS-1$
		}
		
		return remarks!=null ? remarks: 
			"User '" + session.getUserName() + "' logged in";//$NON-NLS-1$ //$NON-NLS-2$
	}

}
