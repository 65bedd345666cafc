/*
 * Manages each HTTP session's life cycle for the admin application. On creation it sets the
 * inactivity timeout from the admin security settings, stores a random CSRF token, flags HS1 mode
 * and registers the session with AdminService. On destruction it unregisters the session and, when
 * a user is logged in, saves that user's preferences as XML. Removing the current project id from
 * the session releases the project lock held under the session id.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.prefs.UserPreferences;
import com.evtenia.dpa.security.SecurityConstants;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.projects.ProjectLocker;

import java.io.StringWriter;
import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DPASessionListener implements HttpSessionListener, HttpSessionAttributeListener  {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DPASessionListener.class);
	
	public void sessionCreated(HttpSessionEvent se) {		
		HttpSession session=se.getSession();
		
		// A timeout of zero or less becomes -1, which in the servlet API means the session never
		// expires.
		int sessionTimeout=SettingsAPI.getAdminSecuritySettings().getSessionTimeout();
		
		if(sessionTimeout>0) 
		{
			se.getSession().setMaxInactiveInterval(sessionTimeout);
		}
		else
		{
			se.getSession().setMaxInactiveInterval(-1);
		}
				
		
		/*
		 * Insert an unique token in the session to prevent CSRF
		 */
		String token= UUID.randomUUID().toString();
		// Each session gets its own UUID token.
		session.setAttribute(SessionAttributes.CSRF_SESSION_TOKEN.getAttributeKey(), token);
		
		if(HS1API.isHS1Mode())
		{
			session.setAttribute(SessionAttributes.HS1_SESSION.getAttributeKey(), true);
		}
		
		/*
		 * Register the session on the admin service
		 */
		AdminService.getInstance().addSession(session);
	}
	

	public void sessionDestroyed(HttpSessionEvent se) {
		AdminService.getInstance().removeSession(se.getSession());
		
		UserPreferences prefs= (UserPreferences)se.getSession().getAttribute(SessionAttributes.USER_PREFERENCES.getAttributeKey() );
		DefaultUserPrincipal dup=(DefaultUserPrincipal) se.getSession().getAttribute(SecurityConstants.SESSION_KEY_USER_PRINCIPAL);
		
		// Preferences are saved only when both the preferences and the user principal are present.
		if(prefs!=null && dup!=null)
		{
			try {
				/*
				 * if user is logged then stores his preferences
				 */
				StringWriter sw=new StringWriter();
				XMLBeanEncoder encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
				// cleanup runs before encoding, so the stored XML reflects the cleaned
				// preferences.
				prefs.cleanup();
				encoder.encode(prefs, sw);
				String preferencesXML = sw.toString();
				
				UserAPI.updateUserPreferencesXML(new SystemSession(), dup.getId(), preferencesXML);
			} catch (Throwable e) {
				LOGGER.error(e.getMessage(),e);				
			}
		}
	}

	public void attributeAdded(HttpSessionBindingEvent event) {
		
	}

	/**
	 * This also fires when the container unbinds attributes on invalidation, so an expired session
	 * still releases its project lock.
	 */
	public void attributeRemoved(HttpSessionBindingEvent event) {
		if(event.getName().equals(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey()))
		{
			this.unlockProject((Integer)event.getValue(),event.getSession());
		}

	}

	public void attributeReplaced(HttpSessionBindingEvent event) {
		
	}
	
	/**
	 * The lock is keyed by the session id, so only a lock taken by this session is released.
	 */
	private void unlockProject(int projectId, HttpSession s)
	{
		ProjectLocker.getInstance().unlockProject(projectId, s.getId());
	}
}
