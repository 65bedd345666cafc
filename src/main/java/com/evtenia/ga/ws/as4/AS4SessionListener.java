/*
 * Applies the configured session timeout to each new servlet session, where a non-positive setting
 * becomes -1 (never expire), and keeps AS4Service's session registry in step by adding sessions on
 * creation and removing them on destruction.
 */
package com.evtenia.ga.ws.as4;

import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class AS4SessionListener implements HttpSessionListener {

	@Override
	public void sessionCreated(HttpSessionEvent se) {
		HttpSession session = se.getSession();
		int timeout = GHTTPSSettings.getCurrentSettings().getSessionTimeout();
		if(timeout > 0)
			session.setMaxInactiveInterval(timeout);	
		else
			session.setMaxInactiveInterval(-1);	
                
        AS4Service.getInstance().addSession(session);
        
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		AS4Service.getInstance().removeSession(se.getSession());
	}

}
