/*
 * Abstract base for endpoints that receive SAML responses; doGet delegates to doPost. doPost asks
 * the subclass for single sign-on settings and requires a RelayState parameter. It then lets the
 * subclass authenticate and return a target URL, saves the settings in the session and redirects
 * there. Each failure is mapped by exception type to session attributes "saml.error.classname"
 * and, for some cases, "saml.error.message", followed by a redirect to the subclass's error URL.
 * Log text comes from a resource bundle in the system log locale.
 */
package com.evtenia.ga.ui.core.servlet;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.ga.core.APIException;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.ui.core.message.APIExceptionResolver;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SAMLConsumerServlet extends HttpServlet{

	private static final long serialVersionUID = 2352415562663524529L;
	
	protected static final Logger LOGGER = LoggerFactory.getLogger(SAMLConsumerServlet.class);

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Declared outside the try so the NoAuthorizationException handler can read it.
		SingleSignOnSettings sso = null;
		try {
			sso = this.getSingleSignOnSettings(request);
			if (sso != null) {
				String samlResponse = request.getParameter("SAMLResponse");
				String relayState = request.getParameter("RelayState");

				// Only RelayState is checked; a null SAMLResponse is passed to authenticate as it
				// is. The exception thrown here lands in the general Exception handler.
				if (relayState == null) {
					throw new Exception(SAMLConsumerServlet.getMessageString("error.saml.relaystate.missing"));
				}

				String targetURL = this.authenticate(request, sso, samlResponse, relayState);
				// getSession(false) reuses the session that exists after authenticate and never
				// creates one.
				request.getSession(false).setAttribute(SessionAttributes.SSO_SETTINGS.getAttributeKey(), sso);
				response.sendRedirect(targetURL);
			}
			else {
				// No single sign-on settings are available
				LOGGER.error(SAMLConsumerServlet.getMessageString("error.saml.disabled"));
				// Error details go into the session, not the request, because the redirect starts
				// a new request.
				request.getSession().setAttribute("saml.error.classname", this.getClass().getName());
				request.getSession().setAttribute("saml.error.message", SecurityMessages.getSystemString("error.other"));
				response.sendRedirect(this.getErrorURL());
			}
		}
		catch (AccountDisabledException e) {
			LOGGER.error(SAMLConsumerServlet.getMessageString("error.saml.servlet"), e);
			request.getSession().setAttribute("saml.error.classname", e.getClass().getName());
			request.getSession().setAttribute("saml.error.message", SecurityMessages.getSystemString("error.accountDisabled"));
			response.sendRedirect(this.getErrorURL());
		}
		catch (NoAuthorizationException e) {
			LOGGER.error(SAMLConsumerServlet.getMessageString("error.saml.servlet"), e);
			request.getSession().setAttribute("saml.error.classname", e.getClass().getName());
			request.getSession().setAttribute("saml.error.message", SecurityMessages.getSystemString("error.notAuthorized"));
			// When the settings report isHS1, the response is a bare 403 status with no redirect.
			if (sso.isHS1()) {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
			else {
				response.sendRedirect(this.getErrorURL());
			}
		}
		catch (APIException e) {
			// Only the class name is stored here; no error message attribute is set for API
			// errors.
			APIExceptionResolver.processForLog(e);
			request.getSession().setAttribute("saml.error.classname", e.getClass().getName());
			response.sendRedirect(this.getErrorURL());
		}
		catch (Exception e) {
			LOGGER.error(SAMLConsumerServlet.getMessageString("error.saml.servlet"), e);
			request.getSession().setAttribute("saml.error.classname", e.getClass().getName());
			response.sendRedirect(this.getErrorURL());
		}
	}
	
	/**
	 * Returning null selects the "SSO disabled" path in doPost.
	 */
	protected abstract SingleSignOnSettings getSingleSignOnSettings(HttpServletRequest req);
	
	public abstract String getErrorURL();
	
	/**
	 * Returns the URL the browser is redirected to after a successful login; any exception it
	 * throws is handled by doPost's catch blocks.
	 */
	public abstract String authenticate(HttpServletRequest req, SingleSignOnSettings sso, String samlResponse, String relayState) throws Exception;	

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		this.doPost(req, resp);
	}	

	/**
	 * Resolves the key in the system log locale; ResourceBundle.getString throws
	 * MissingResourceException for an unknown key.
	 */
	private static String getMessageString(String key) {
		return getBundle(DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	private static ResourceBundle getBundle(Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.core.message.servlet.SAMLConsumerServletMessages", locale);
	}
}
