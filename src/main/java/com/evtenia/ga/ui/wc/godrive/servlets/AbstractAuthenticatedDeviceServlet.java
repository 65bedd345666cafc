/*
 * Handles authenticated POSTs from device clients. doPost rejects unknown clients first, then
 * checks authentication, and only then runs the subclass's performAuthenticatedAction. Each
 * authentication failure becomes a 401 whose Bearer WWW-Authenticate header names the error, and
 * invalid tokens are also reported to the brute-force monitor. Any other throwable, including one
 * from the subclass action, becomes a logged 500 with an empty body.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAuthenticatedDeviceServlet extends AbstractDeviceServlet {

	private static final long serialVersionUID = 540658432025236829L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAuthenticatedDeviceServlet.class);


	/**
	 * Esegue l'operazione richiesta dopo che il client remoto
	 * risulta autenticato.
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	protected abstract void performAuthenticatedAction(HttpServletRequest request, HttpServletResponse response) throws Exception;


	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Exceptions from both the authentication check and the subclass action end up in the
		// catch blocks below.
		try {
			// The User-Agent is checked before any token, so an unrecognised client gets 403 even
			// when its credentials are valid.
			if (isSupportedUserAgent(getUserAgent(request))) {
				if (isClientAuthenticated(request)) {
					this.performAuthenticatedAction(request, response);
				}
				else {
					// Reached when OAuth is not required and the session holds no user: a plain
					// 401 with no challenge header.
					response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
					writeOutput(response, "");
				}
			}
			else {
				// Status 403 (Forbidden)
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				writeOutput(response, "");
			}
		}
		catch (ExpiredAccessTokenException e) {
			String errorDescription = RESTMessages.getString("error.expiredToken");
			// Produces a header such as Bearer error="expired_token", error_description= followed
			// by the bundle text in quotes.
			response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"",
											"expired_token", errorDescription));

			// Status 401 (Access Unauthorized)
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			writeOutput(response, errorDescription);
		}
		catch (InvalidTokenException e) {
			String errorDescription = RESTMessages.getString("error.invalidToken");
			// Only this case is recorded as a failed login, so repeated bad tokens are seen by the
			// brute-force monitor.
			processBruteforceAttack(request, errorDescription, e);
			response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"",
											"invalid_token", errorDescription));

			// Status 401 (Access Unauthorized)
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			writeOutput(response, errorDescription);
		}
		catch (ReverifyCredentialsException e) {
			String errorDescription = RESTMessages.getString("error.verifyCredentials");
			// Same 401 form as the other token errors, with the code verify_credentials.
			response.addHeader("WWW-Authenticate", MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"",
											"verify_credentials", errorDescription));

			// Status 401 (Access Unauthorized)
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			writeOutput(response, errorDescription);
		}
		catch (BearerAuthenticationRequiredException e) {
			// A bare Bearer challenge with no error code, raised when OAuth is required but the
			// request carries no Bearer header.
			response.addHeader("WWW-Authenticate", "Bearer");

			// Status 401 (Access Unauthorized)
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			writeOutput(response, "");
		}
		catch(Throwable th) {
			// Catches Throwable, so errors as well as exceptions end as a logged 500 instead of
			// reaching the container.
			LOGGER.error(th.getMessage(), th);
			// Status 500 (Internal Server Error)
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			writeOutput(response, "");
		}

	}
}
