package com.evtenia.dpa.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.as2.AS2Message;
import com.evtenia.dpa.ghttps.as2.AS2Service;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.events.AS2MDNReceivedFailedEvent;
import com.evtenia.dpa.services.events.AS2MDNReceivedSuccessfulEvent;
import com.evtenia.dpa.services.events.AS2UploadFailedEvent;
import com.evtenia.dpa.services.events.AS2UploadSuccessfulEvent;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.services.events.LoginSuccessfulEvent;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.projects.tasks.as.process.ASReceivedMDN;

import java.sql.Timestamp;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS2EventUtilities {

	private static Logger LOGGER = LoggerFactory.getLogger(AS2EventUtilities.class);
	
	/**
	 * Fires a login failed event raised by an incorrect user name or password.
	 * 
	 * @param service
	 * @param request
	 * @param trackingId
	 * @param userName
	 * @param protocol
	 * @param e
	 */
	public static void fireAs2LoginFailedEvent(AS2Service service, HttpServletRequest request, long trackingId, 
			String userName, String protocol, LoginException e) {
		
		// Looks the user up by name so a failed login can still be tied to a known account; the
		// session is built even when the name is unknown or empty.
		WebUserSession session = getAs2WebUserSession(request, userName, true);
		
		//domain id
		int domainId = -1;
		if (session.getUser() != null) {
			domainId = session.getUser().getDomain().getId(); 
		}
		LoginFailedEvent evt = new LoginFailedEvent(service, session, domainId, 
				trackingId, protocol, e);
		
		service.fireLoginFailedEvent(evt);
	}
	
	/**
	 * Fires an account disabled event raised by too a high number of
	 * login failure attempts.
	 * 
	 * @param service
	 * @param req
	 * @param trackingId
	 * @param userName
	 */
	public static void fireAs2AccountDisabledEvent(AS2Service service, HttpServletRequest req, 
			long trackingId, String userName) {
		// Doubled quotes are MessageFormat escapes that print single quotes around the user name.
		String details = MessageFormat.format(
				"Web User ''{0}'' has been disabled because of {1} login failure(s)",
				userName, WebUserSecuritySettings.getCurrentSettings().getMaxLoginAttempts());
		
		// Loads the user by name because a disabled account's request may carry no current user.
		WebUserSession session = getAs2WebUserSession(req, userName, true);
		
		AccountDisabledEvent evt = new AccountDisabledEvent(service, session, trackingId, details);
		service.fireAccountDisabledEvent(evt);
	}
	
	/**
	 * Fires a login successful event.
	 * 
	 * @param service
	 * @param req
	 * @param trackingId
	 * @param protocol
	 */
	public static void fireAs2LoginSuccessfulEvent(AS2Service service, HttpServletRequest req, 
			long trackingId, String protocol) {
		// Takes the user from the request, so the login must already be recorded on it before this
		// call.
		WebUserSession session = getAs2WebUserSession(req);
		
		//Saves the last login date
		WebUserLoginUtilities.saveLastLoginDate(session, new Timestamp(System.currentTimeMillis()));
		
		//resets login attempts
		WebUserLoginUtilities.resetLoginAttempts(session);
		
		//fires event
		LoginSuccessfulEvent evt = new LoginSuccessfulEvent(service, session, trackingId, protocol);
		service.fireLoginSuccessfulEvent(evt);
	}
	
	/**
	 * Fires a successful document receiving event
	 * 
	 * @param service
	 * @param req
	 * @param as2
	 * @param severity
	 * @param trackingId
	 * @param details
	 */
	public static void fireAs2MessageReceiveSuccessfulEvent(AS2Service service, 
			HttpServletRequest req, AS2Message as2, Message.Severity severity, 
			long trackingId, String details) {
		WebUserSession session = getAs2WebUserSession(req);
		AS2UploadSuccessfulEvent as2Evt = 
			new AS2UploadSuccessfulEvent(service, session, as2, severity, trackingId, details);
		
		service.fireAS2MessageReceiveSuccessfulEvent(as2Evt);
	}
	
	/**
	 * Fires a failed document receiving event
	 * 
	 * @param service
	 * @param req
	 * @param as2
	 * @param trackingId
	 * @param details
	 */
	public static void fireAs2MessageReceiveFailedEvent(AS2Service service, HttpServletRequest req, 
			AS2Message as2, long trackingId, String details) {
		
		WebUserSession session = getAs2WebUserSession(req);
		AS2UploadFailedEvent as2Evt = 
			new AS2UploadFailedEvent(service, session, as2, trackingId, details);
		
		service.fireAS2MessageReceiveFailedEvent(as2Evt);
	}
	
	/**
	 * Fires a successful MDN (document status) receiving event
	 * 
	 * @param service
	 * @param req
	 * @param as2
	 * @param severity
	 * @param trackingId
	 * @param details
	 */
	public static void fireAs2MDNReceiveSuccessfulEvent(AS2Service service, 
			HttpServletRequest req, ASReceivedMDN as2, Message.Severity severity, 
			long trackingId, String details) {
		WebUserSession session = getAs2WebUserSession(req);
		
		AS2MDNReceivedSuccessfulEvent as2Evt = 
			new AS2MDNReceivedSuccessfulEvent(service, session, as2, severity, trackingId, details);
		
		service.fireAS2MDNReceivedSuccessfulEvent(as2Evt);
	}
	
	/**
	 * Fires a failed MDN (document status) receiving event
	 *  
	 * @param service
	 * @param req
	 * @param as2
	 * @param trackingId
	 * @param details
	 */
	public static void fireAs2MDNReceiveFailedEvent(AS2Service service, 
			HttpServletRequest req, ASReceivedMDN as2, long trackingId, 
			String details) {
		WebUserSession session = getAs2WebUserSession(req);
		
		AS2MDNReceivedFailedEvent as2Evt = 
			new AS2MDNReceivedFailedEvent(service, session, as2, trackingId, details);
		
		service.fireAS2MDNReceivedFailedEvent(as2Evt);
	}
	
	/**
	 * Static method called to obtain details about the current 
	 * AS2 service session.
	 * All of the returned values could be the default ones (empty strings or 0 values)
	 * either because there's no session associated to the given request or if the session
	 * has not been fully initialized.
	 * 
	 * @param req
	 * @return the {@code WebUserSession} corresponding to the current AS2 session.
	 */
	public static WebUserSession getAs2WebUserSession(HttpServletRequest req) {
		// With no user given, the current user of the request is used instead.
		return getAs2WebUserVOSession(req, null);
	}
	
	/**
	 * When no user is given or found, the name stays empty and the id stays 0, but the session is
	 * still built.
	 */
	private static WebUserSession getAs2WebUserVOSession(HttpServletRequest req, WebUserVO user) {
		String userName = "";
		int userId = 0;
		
		if (user == null) {
			user = GHTTPSServletUtilities.getCurrentUser(req);
		}
		
		if (user != null) {
			userName = user.getName();
			userId = user.getId();
		}

		// Calls getSession() with no argument, so a servlet session is created when the request
		// has none.
		String sessionId = req.getSession().getId();
		
		return new WebUserSession(sessionId, 
				AS2Service.getInstance().getTrackingId(sessionId), 
				userId, userName, user, 
				req.getLocalAddr(), 
				req.getLocalPort(), 
				req.getRemoteAddr(), 
				req.getRemotePort(), null);
	}
	
	/**
	 * With load false or an empty name, no lookup happens and the session carries the name with id
	 * 0 and no user.
	 */
	private static WebUserSession getAs2WebUserSession(HttpServletRequest req, String userName, boolean load) {
		
		int userId = 0;
		WebUserVO user = null;
		
		if (load && !StringUtilities.isEmpty(userName)) {
			//loads user
			try {
				// An unknown name leaves the user null and the id 0; a database error is logged
				// and handled the same way.
				user = WebUserAPI.findWebUserForLogin(userName, true);
				userId = user.getId();
				
			} catch (NoDataFoundException e) {
				//nothing to do...
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		String sessionId = req.getSession().getId();
		
		return new WebUserSession(sessionId, 
				AS2Service.getInstance().getTrackingId(sessionId), 
				userId, userName, user, 
				req.getLocalAddr(), 
				req.getLocalPort(), 
				req.getRemoteAddr(), 
				req.getRemotePort(), null);
	}
}
