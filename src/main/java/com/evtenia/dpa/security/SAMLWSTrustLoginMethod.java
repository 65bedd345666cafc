package com.evtenia.dpa.security;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.wstrust.SAMLWSTrustServerImpl;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A login method for validating users against SAML Web-Service Trust interfaces.	
 * 
 */
public class SAMLWSTrustLoginMethod implements LoginModule {

	protected LoginMethodVO loginMethod = null;
	protected SAMLWSTrustServerImpl server = null;

	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#init(com.evtenia.ga.data.db.loginmethod.LoginMethodVO)}
	 */
	public void init(LoginMethodVO loginMethod) {
		// init must be called before any other method, since every check dereferences loginMethod
		// and server.
		this.loginMethod = loginMethod;
		this.server = new SAMLWSTrustServerImpl(loginMethod);
	}
	
	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#loginUser(com.evtenia.dpa.security.AdminClientLoginContext)}
	 */
	public void loginUser(AdminClientLoginContext withContext)
			throws LoginException {	
		// A disabled server fails as an ordinary failed login with a localized message, not an
		// unexpected error.
		if (!this.server.isEnabled()) {
			String notEnabledMessage = MessageFormat.format(getBundleString("error.notEnabled"), this.loginMethod.getName());
			throw new FailedLoginException(notEnabledMessage);
		}

		server.authenticateAdminUser(withContext.getUsername(), withContext.getPassword());
	}
	
	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#loginWebUser(com.evtenia.dpa.security.WebClientLoginContext)}
	 */
	public void loginWebUser(WebClientLoginContext withContext) throws LoginException, DAOException{		
		if (!this.server.isEnabled()) {
			String notEnabledMessage = MessageFormat.format(getBundleString("error.notEnabled"), this.loginMethod.getName());
			throw new FailedLoginException(notEnabledMessage);
		}

		server.authenticateWebUser(withContext.getUsername(), withContext.getPassword());
	}	
	
	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#destroy()}
	 */
	public void destroy() {
	}

	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#isAutoCreateWebUsers()}
	 */
	public boolean isAutoCreateWebUsers() {
		// Auto-creation needs both the matching user type and the server's own permission.
		return this.loginMethod.getUserType() == LoginMethodUserType.WEB && this.server.isAutoCreateUserAllowed();
	}

	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#isAutoCreateAdminUsers()}
	 */
	public boolean isAutoCreateAdminUsers() {
		return this.loginMethod.getUserType() == LoginMethodUserType.ADMIN && this.server.isAutoCreateUserAllowed();
	}
	
	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#isSelfRegistrationAllowed()}
	 */
	public boolean isSelfRegistrationAllowed() {
		return false;
	}

	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#isAllowedForAdminUser()}
	 */
	public boolean isAllowedForAdminUser() {
		// A method serves exactly one user type, so admin and web are mutually exclusive.
		return this.loginMethod.getUserType() == LoginMethodUserType.ADMIN;
	}
	
	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#isAllowedForWebUser()}
	 */
	public boolean isAllowedForWebUser() {
		return this.loginMethod.getUserType() == LoginMethodUserType.WEB;
	}		
	
	/**
	 * See {@link com.evtenia.dpa.security.LoginModule#loginAndCreateWebUser(com.evtenia.dpa.security.WebClientLoginContext)}
	 */
	public boolean loginAndCreateWebUser(WebClientLoginContext withContext)
			throws LoginException, DAOException {

		if (!this.server.isEnabled()) {
			String notEnabledMessage = MessageFormat.format(getBundleString("error.notEnabled"), this.loginMethod.getName());
			throw new FailedLoginException(notEnabledMessage);
		}
		
		// Returning true signals that the caller may create the account, whose creation rules come
		// from the server configuration.
		server.authenticateWebUser(withContext.getUsername(), withContext.getPassword());
		// WSTrust services are allowed to create new users depending on the specified configuration.
		return true;
	}
	
	public boolean loginAndCreateAdminUser(String username, String password) throws LoginException, DAOException{	
		if (!server.isEnabled()) {
			String notEnabledMessage = MessageFormat.format(getBundleString("error.notEnabled"), this.loginMethod.getName());
			throw new FailedLoginException(notEnabledMessage);
		}
		
		server.authenticateAdminUser(username, password);

		return true;
	}

	/**
	 * Returns the specified key value in the
	 * 'WSTrustServerLoginMethodMessages' message bundle
	 * 
	 * @param key The key value to use to lookup a string in the bundle
	 * @return The localized value found for the key
	 */
	private static String getBundleString(String key) {
		// Messages use the system log locale rather than the user's, and a missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.dpa.wstrust.WSTrustServerLoginMethodMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}	
}
