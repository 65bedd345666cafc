package com.evtenia.ga.ui.admin.servlet;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.saml.SingleSignOnSettings;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.ui.core.servlet.SAMLConsumerServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AdminClientSAMLConsumerServlet extends SAMLConsumerServlet {
	
	private static final long serialVersionUID = 723468156792324346L;

	/**
	 * Used when a authentication error occurs.
	 */
	
	public String getErrorURL() {
		return "/goanywhere/auth/Login.xhtml";	
	}
	
	/**
	 * The HS1 value is read before authenticating and written back afterwards. The session is
	 * fetched again instead of reusing the earlier reference, so the value lands on whatever
	 * session exists then. If there was no session before, null is written.
	 */
	public String authenticate(HttpServletRequest request, SingleSignOnSettings settings, String relayState,
			String assertionString) throws Exception
	{
		//  need to hang on to the current HS1 session so
		//  that we can restore it after the authenticate method runs
		HttpSession session = request.getSession(false);
		Object hs1Session = null;
		
		if (session != null) {
			hs1Session = session.getAttribute(SessionAttributes.HS1_SESSION.getAttributeKey());
		}
		AuthenticationAPI.authenticateAdminUser(settings, request, relayState, false);
		
		//  restore original session
		HttpSession hs1 = request.getSession(false);
		if (hs1 != null) {
			hs1.setAttribute(SessionAttributes.HS1_SESSION.getAttributeKey(), hs1Session);
		}
		
		return "/goanywhere/Dashboard.xhtml";
	
	}
	
	/**
	 * Settings held in the session take precedence. The listener's settings are used only when the
	 * session has none.
	 */
	protected SingleSignOnSettings getSingleSignOnSettings(HttpServletRequest request) {
		
		// Check the session first...
		AdminSingleSignOnSettings settings = LoginUtilities.getSessionSSOSettings(request);
		
		if (settings == null) {
			// fall back to the listener settings
			settings = LoginUtilities.getListenerSSOSettings(request);
		}
		
		return settings;
		
	}
}
