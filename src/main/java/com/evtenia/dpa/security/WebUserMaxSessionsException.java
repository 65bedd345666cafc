/*
 * Login failure raised when a user's active sessions reach their configured maximum; it carries
 * the rejected user, exposed through getUser.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.dao.WebUserVO;

public class WebUserMaxSessionsException extends LoginException
{
	private static final long serialVersionUID = 6037579596331066192L;
	private WebUserVO user=null;
	
	public WebUserMaxSessionsException(WebUserVO user,String message)
	{
		super(message);
		this.user=user;		
	}
	
	public WebUserVO getUser()
	{
		return user;
	}
}
