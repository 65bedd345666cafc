/*
 * Ends a logged-in session. With no current user it fires a not-logged-in event for the LOGOUT
 * command and replies 530. Otherwise it fires a logout event carrying the user name and session
 * id, closes the session and replies 200 with a localized message naming the user. GET is handled
 * exactly like POST.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogoutServlet extends HttpServlet {

	private static final long serialVersionUID = 9061215543351847465L;

	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws
			ServletException, IOException {
		long eventStar = System.currentTimeMillis();
		Locale locale = SystemInfo.getAdminInterfaceLocale();

		WebUserVO webUserVO = GHTTPSServletUtilities.getCurrentUser(req);
		if (webUserVO == null) {
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(), req, eventStar, com.evtenia.dpa.services.Command.LOGOUT.getCode());
			GHTTPSServletUtilities.sendResponse(resp, 530, GDXMessages.
														   getNotLoggedInMessage(
					locale));
			return;
		}

		// The id is taken before closeSession is called, so the event names the session being
		// ended.
		String sessionId = req.getSession().getId();

		String message = MessageFormat.format(SecurityMessages.getSystemString("log.logout"), webUserVO.getName());
		GHTTPSEventUtilities.fireGhttpsLogoutEvent(GHTTPSService.getInstance(), req, eventStar, webUserVO.getName(), sessionId, message);
		// The reply below uses the name from webUserVO, which was fetched before the session was
		// closed.
		GHTTPSServletUtilities.closeSession(req);

		GHTTPSServletUtilities.sendResponse(resp,200,
				GDXMessages.getLogoutMessage(locale, webUserVO.getName()));
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws
			ServletException, IOException {
		doPost(req, resp);
	}
}
