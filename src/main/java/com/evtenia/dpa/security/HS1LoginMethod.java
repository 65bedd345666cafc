/*
 * An admin-only login method that first requires HS1 mode. It then either defers to the inherited
 * login when the inherited server setting is enabled, or authenticates directly through the shared
 * HS1 client service. A direct login returns a map of permission sets; a non-empty map updates the
 * existing admin user, or adds a new one when called through loginAndCreateAdminUser. Service
 * errors are sorted into failed-credential, no-authorization and unexpected login exceptions. Web
 * user login and web user creation always throw.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.MapUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.hs1.client.HS1ClientHelper;
import com.evtenia.ga.service.AuthenticationException;
import com.evtenia.ga.service.AuthorizationException;
import com.evtenia.ga.service.shared.SharedServiceFactory;
import com.evtenia.ga.service.shared.hs1.client.HS1PermissionObjectType;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HS1LoginMethod extends SAMLWSTrustLoginMethod {

	private static final Logger LOGGER = LoggerFactory.getLogger(HS1LoginMethod.class);
	
	@Override
	public void loginUser(AdminClientLoginContext context) throws LoginException {
		
		// Checked before anything else, so no credentials reach either path when the mode is off.
		if (!HS1ClientHelper.isHS1Mode()) {
			throw new FailedLoginException("The HelpSystems One login method is not enabled.");
		}
		
		// server is inherited state. When it reports enabled, the superclass handles the whole
		// login and the direct HS1 path is skipped.
		if (server.isEnabled()) {
			super.loginUser(context);
		} else {
			login(context, false);
		}
	}

	@Override
	public void loginWebUser(WebClientLoginContext context) throws LoginException, DAOException {
		throw new UnexpectedLoginException("This login does not support authentication of Web User accounts.");
	}

	@Override
	public void destroy() {		
	}

	@Override
	public boolean isAutoCreateWebUsers() {
		return false;
	}

	@Override
	public boolean isAutoCreateAdminUsers() {
		return true;
	}

	@Override
	public boolean isSelfRegistrationAllowed() {
		return false;
	}

	@Override
	public boolean isAllowedForAdminUser() {
		return true;
	}

	@Override
	public boolean isAllowedForWebUser() {
		return false;
	}
	
	@Override
	public boolean loginAndCreateWebUser(WebClientLoginContext context) throws LoginException, DAOException {
		throw new UnexpectedLoginException("This login does not support auto creation of Web User accounts.");
	}
	
	@Override
	public boolean loginAndCreateAdminUser(String userName, String password) throws LoginException, DAOException {
		if (!HS1ClientHelper.isHS1Mode()) {
			return false;
		}
		
		if (server.isEnabled()) {
			return super.loginAndCreateAdminUser(userName, password);
		} else {
			// Unlike loginUser, this path logs failures and turns them into false, so callers see
			// a boolean and never the login exception.
			boolean ok = false;
			
			AdminClientLoginContext context = new AdminClientLoginContext(userName, password);
			
			try {
				login(context, true);
				ok = true;
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
			
			return ok;
		}
	}
	
	private void login(AdminClientLoginContext context, boolean create) throws LoginException {
		try {
			Map<HS1PermissionObjectType, Set<Integer>> opts = SharedServiceFactory.getHS1ClientService().authenticate(context.getUsername(), context.getPassword());
			
			// An empty map leaves the user untouched but still counts as a successful login,
			// because no exception is thrown.
			if (MapUtilities.isNotEmpty(opts)) {
				if (create) {
					HS1ClientHelper.addHS1User(opts, context.getUsername(), null, null);
				} else {
					// The update path uses the admin user already on the context. The create path
					// has only the name, so it passes null for the other two values.
					HS1ClientHelper.updateHS1User(opts, context.getAdminUser());
				}
			}

		} catch (AuthenticationException e) {
			// The two specific service exceptions are caught before the general one, so each keeps
			// its own login exception type.
			throw new FailedLoginException(e.getMessage(), e);
		} catch (AuthorizationException e) {
			throw new NoAuthorizationException(e.getMessage(), e);
		} catch (Exception e) {
			throw new UnexpectedLoginException(e.getMessage(), e);
		}
	}	
}
