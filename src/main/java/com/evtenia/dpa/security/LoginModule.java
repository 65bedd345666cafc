package com.evtenia.dpa.security;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

/**
 * A pluggable authentication backend. LoginMethods builds one per configured login method and
 * calls init before any login call.
 */
public interface LoginModule
{
	
	public void init(LoginMethodVO method);
	
	// Throws FailedLoginException if an invalid user name 
	// or password was supplied.
	//
	// Throws UnexpectedLoginException if an
	// unexpected error has occurred. 
	public void loginUser(AdminClientLoginContext loginContext) throws LoginException;
	
	// Throws FailedLoginException if an invalid user name 
	// or password was supplied.
	//
	// Throws UnexpectedLoginException if an
	// unexpected error has occurred. 
	public void loginWebUser(WebClientLoginContext loginContext) throws LoginException, DAOException;
	
	public void destroy();
	
	public boolean isAllowedForWebUser();
	public boolean isAllowedForAdminUser();
	
	/**
	 * When these return true, the module may be asked to create a user who is not yet in the
	 * database.
	 */
	public boolean isAutoCreateWebUsers();
	public boolean isAutoCreateAdminUsers();
	
	public boolean isSelfRegistrationAllowed();
	
	// Throws FailedLoginException if an invalid user name 
	// or password was supplied.
	//
	// Throws UnexpectedLoginException if an
	// unexpected error has occurred. 
	public boolean loginAndCreateWebUser(WebClientLoginContext loginContext) throws LoginException, DAOException;
	
	// Throws FailedLoginException if an invalid user name 
	// or password was supplied.
	//
	// Throws UnexpectedLoginException if an
	// unexpected error has occurred. 
	public boolean loginAndCreateAdminUser(String username, String password)
		throws LoginException, DAOException;
}
