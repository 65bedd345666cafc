package com.evtenia.dpa.ghttps;

import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

/**
 * Registers the sessions of the web client application with the HTTPS service (so it can show and
 * end them, and the login events find them) and gives each the time out of the HTTPS settings and
 * a CSRF token that uploads are checked against.
 */
public class GHTTPSSessionListener implements HttpSessionListener
{
	@Override
	public void sessionCreated(HttpSessionEvent event)
	{
		HttpSession session = event.getSession();
		int timeout = GHTTPSSettings.getCurrentSettings().getSessionTimeout();
		// zero or less means no time out (-1 in the servlet API)
		session.setMaxInactiveInterval(timeout > 0 ? timeout : -1);
		// A random token per session, set before the session is registered, so the service never
		// sees a session without one.
		session.setAttribute(SessionAttributes.CSRF_SESSION_TOKEN.getAttributeKey(), UUID.randomUUID().toString());
		GHTTPSService.getInstance().addSession(session);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event)
	{
		// Runs for time outs too, so timed-out sessions leave the service.
		GHTTPSService.getInstance().removeSession(event.getSession());
	}
}
