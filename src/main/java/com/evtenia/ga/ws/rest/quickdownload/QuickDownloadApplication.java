package com.evtenia.ga.ws.rest.quickdownload;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;
import com.evtenia.ga.ws.WebServiceWebUserSecurityHandler;
import com.evtenia.ga.ws.rest.RestApplication;
import com.evtenia.ga.ws.rest.quickdownload.handler.QuickDownloadHandler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The REST application for performing quick download. Quick download is
 * useful for downloading files from clients where the JavaScript messaging
 * cannot be used. It requires no other parameter except the file path.
 */
public class QuickDownloadApplication implements RestApplication {
	/**
	 * The classes in this application
	 */
	private Set<Class<?>> classes = null;

	/**
	 * The singletons in this application
	 */
	private Set<Object> singletons = null;

	/**
	 * Creates a new QuickDownloadApplication.
	 */
	public QuickDownloadApplication() {
		// The application offers only per-request handler classes, so the singletons set stays
		// empty but is never null.
		classes = new HashSet<Class<?>>();
		singletons = new HashSet<Object>();

		// Add the services
		classes.add(QuickDownloadHandler.class);
	}

	/**
	 * @return The classes in this application
	 */
	@Override
	public Set<Class<?>> getClasses() {
		// This returns the live set, so a caller that adds to it changes what the application
		// exposes.
		return classes;
	}

	/**
	 * @return The singletons in this application
	 */
	@Override
	public Set<Object> getSingletons() {
		// Always empty here; the handler is supplied through getClasses instead.
		return singletons;
	}

	/**
	 * Authenticates an HTTP request for this application and, if successful,
	 * returns a Map of objects that are available for access by handler classes
	 * of this application.
	 * 
	 * @param request The HTTP request to authenticate.
	 * 
	 * @return The Map of objects that can be accessed from handler classes of
	 *         this application.
	 * 
	 * @throws LoginException If the login fails.
	 * @throws BasicAuthenticationRequiredException If basic authentication was
	 *                                              requested but was not
	 *                                              provided.
	 * @throws BearerAuthenticationRequiredException If bearer authentication was
	 *                                              requested but was not
	 *                                              provided.
	 * @throws DAOException If a data access error occurs.
	 * @throws ExpiredAccessTokenException If an expired token was detected.
	 * @throws InvalidTokenException If the token is not valid.
	 * @throws ReverifyCredentialsException If credentials need to be re-verified. 
	 * @throws InvalidDeviceStatusException If the device status is not valid.
	 */
	@Override
	public Map<String, Object> authenticate(HttpServletRequest request)
		throws LoginException, BasicAuthenticationRequiredException, BearerAuthenticationRequiredException,
		DAOException, ExpiredAccessTokenException, InvalidTokenException, ReverifyCredentialsException, InvalidDeviceStatusException {
		// Both quick applications authenticate through this same call with true, so a change to
		// that flag's meaning reaches both.
		return WebServiceWebUserSecurityHandler.authenticateWebUser(request, true);
	}
}
