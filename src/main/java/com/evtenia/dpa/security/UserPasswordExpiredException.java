package com.evtenia.dpa.security;

import com.evtenia.ga.data.db.user.UserVO;

/**
 * User password expired exception.
 */
public class UserPasswordExpiredException extends PasswordExpiredException
{
	private static final long serialVersionUID = -5000858978099356900L;
	/**
	 * The user whose password expired, as passed by the thrower; null if the caller passes null.
	 */
	private UserVO user=null;
	
	/**
	 * Password expired and need to be changed
	 * @param u
	 * @param msg
	 */
	public UserPasswordExpiredException(UserVO u,String msg)
	{
		super(msg);
		user=u;
	}//UserPasswordExpiredException
	
	/**
	 * Returns the administrative user
	 * @return
	 */
	public UserVO getUser()
	{
		return user;
	}//getUser
}
