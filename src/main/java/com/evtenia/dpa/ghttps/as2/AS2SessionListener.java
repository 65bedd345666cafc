/*
 * Connects the servlet session lifecycle to AS2Service: each created session gets the configured
 * idle timeout and is registered, and each destroyed session is removed.
 */
package com.evtenia.dpa.ghttps.as2;

import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class AS2SessionListener implements HttpSessionListener {

	public void sessionCreated(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		int timeout = GHTTPSSettings.getCurrentSettings().getSessionTimeout();
		// A zero or negative configured timeout becomes -1, which the servlet API treats as never
		// expiring. For example, 300 ends the session after five idle minutes.
		if (timeout > 0) {
			session.setMaxInactiveInterval(timeout);
		}
		else {
			session.setMaxInactiveInterval(-1);
		}
		AS2Service.getInstance().addSession(session);
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		AS2Service.getInstance().removeSession(event.getSession());
	}
}
