/*
 * Adapts an LDAP-backed login method to the LoginModule interface by delegating authentication and
 * user creation to an LDAPServerLoginMethodImpl built from the stored login method settings. init
 * must run first, since every other method uses the server or loginMethod it sets, and destroy
 * releases the delegate. The configured user type decides whether the method serves admin or web
 * users, and auto-creation is reported only for that type and only when the server allows it.
 */
package com.evtenia.dpa.security;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ldap.LDAPServerLoginMethodImpl;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

/**
 * Implementazione dei metodi di login su un server LDAP
 * 
 */
public class LDAPServerLoginMethod implements LoginModule {
	private LDAPServerLoginMethodImpl server = null;
	private LoginMethodVO loginMethod = null;

	public void init(LoginMethodVO loginMethod) {
		this.loginMethod = loginMethod;
		this.server = new LDAPServerLoginMethodImpl(loginMethod);
	}

	/**
	 * Username and password come from the context, where the username has already been trimmed,
	 * together with the context's admin user.
	 */
	public void loginUser(AdminClientLoginContext ctx) throws LoginException {
		server.loginUser(ctx.getUsername(), ctx.getPassword(),
				ctx.getAdminUser());
	}

	public void loginWebUser(WebClientLoginContext ctx)
			throws LoginException, DAOException {
		server.loginWebUser(ctx.getUsername(), ctx.getPassword(),
				ctx.getWebUser());
	}

	public void destroy() {
		server.destroy();
	}

	public boolean isAutoCreateWebUsers() {
		boolean res = false;

		if (loginMethod.getUserType() == LoginMethodUserType.WEB
				&& server.isAutoCreateUserAllowed())
			res = true;

		return res;
	}

	public boolean isAutoCreateAdminUsers() {
		boolean res = false;

		if (loginMethod.getUserType() == LoginMethodUserType.ADMIN
				&& server.isAutoCreateUserAllowed())
			res = true;

		return res;
	}

	/**
	 * Self-registration is never offered for this login method, whatever its configuration.
	 */
	public boolean isSelfRegistrationAllowed() {
		return false;
	}

	@Override
	public boolean isAllowedForAdminUser() {
		return loginMethod.getUserType() == LoginMethodUserType.ADMIN;
	}

	@Override
	public boolean isAllowedForWebUser() {
		return loginMethod.getUserType() == LoginMethodUserType.WEB;
	}

	/**
	 * Tenta il login dell'utente e ne crea un _mirror_ su database.
	 * 
	 */
	@Override
	public boolean loginAndCreateWebUser(WebClientLoginContext ctx)
					throws LoginException, DAOException {
		return server.loginAndCreateWebUser(ctx);
	}
	
	@Override
	public boolean loginAndCreateAdminUser(String username, String password)
			throws LoginException, DAOException {
		return server.loginAndCreateAdminUser(username, password);
	}
}
