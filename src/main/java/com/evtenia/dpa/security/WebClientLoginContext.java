/*
 * Login context for web clients that can carry the web user record. Only the two constructors
 * taking a WebUserVO set it; the others leave it null until setWebUser is called. Username,
 * password, address, listener, certificate and the int context are all handed to LoginContext.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.services.ListenerInfo;

import java.net.InetSocketAddress;

public class WebClientLoginContext extends LoginContext
{
	private WebUserVO webUser=null;

	public WebClientLoginContext(String username,String password,InetSocketAddress address,ListenerInfo listener)
	{
		super(username,password,address,listener);
	}//WebClientLoginContext

	public WebClientLoginContext(String username,String password,ListenerInfo listener)
	{
		super(username,password,listener);
	}//WebClientLoginContext
	
	public WebClientLoginContext(String username,String password,WebUserVO user,ListenerInfo listener)
	{
		super(username,password,listener);
		webUser=user;
	}//WebClientLoginContext

	public WebClientLoginContext(String username,String password, WebUserVO user,int loginContext, ListenerInfo listener)
	{
		// The int context value is passed to the superclass unchanged.
		super(username,password,loginContext,listener);
		webUser=user;
	}//WebClientLoginContext

	public WebClientLoginContext(String username,String password,byte[] cert,ListenerInfo listener)
	{
		super(username,password,cert,listener);
	}//WebClientLoginContext

	public WebUserVO getWebUser()
	{
		return webUser;
	}//getWebUser
	
	public void setWebUser(WebUserVO wu)
	{
		webUser=wu;
	}//setWebUser
}
