/*
 * Password-expired failure that also carries the web user whose password expired, exposed through
 * getUser for callers handling it.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.dao.WebUserVO;

public class WebUserPasswordExpiredException extends PasswordExpiredException
{
	private static final long serialVersionUID = -2241548392724264576L;
	private WebUserVO user=null;
	
	public WebUserPasswordExpiredException(WebUserVO user,String message)
	{
		super(message);
		this.user=user;		
	}
	
	public WebUserVO getUser()
	{
		return user;
	}
}
