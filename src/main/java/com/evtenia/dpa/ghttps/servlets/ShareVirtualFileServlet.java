/*
 * Records the path a logged-in user wants to share by storing the "file" request parameter in the
 * HTTP session, for GET and POST alike. The checks run in order: not logged in gives 530 and a
 * not-logged-in event, no secure-folder access gives 550, and a missing or empty "file" gives 511
 * with a share-failed event. Otherwise the path is saved and 200 is returned with a confirmation
 * message.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * Share file servlet
 */
public class ShareVirtualFileServlet extends HttpServlet
{
	private static final long serialVersionUID = 8361796548399091361L;
	
	public ShareVirtualFileServlet() {
		super();
	}

	protected void doPost(HttpServletRequest request,HttpServletResponse response)
	throws ServletException,IOException
	{
		// Start time handed to each event fired below.
		long start = System.currentTimeMillis();
		Locale locale = SystemInfo.getAdminInterfaceLocale();
		boolean authenticated = GHTTPSServletUtilities.isAuthenticated(request);
		if(!authenticated)
		{
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(),
					request,start,com.evtenia.dpa.services.Command.SHARE.getCode());
			GHTTPSServletUtilities.sendResponse(response,530,GDXMessages.getNotLoggedInMessage(locale));
			return;
		}
		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
			GHTTPSServletUtilities.sendResponse(response, 550,
					GDXMessages.getPermissionDeniedError(locale));
			return;
		}
		HttpSession session = request.getSession(false);
		String file = request.getParameter("file");
		if (StringUtilities.isEmpty(file)) {
			String error = GDXMessages.getParameterRequiredError(locale,"file");
			GHTTPSEventUtilities.fireGhttpsShareFailedEvent(GHTTPSService.getInstance(),
					request,start,null,error);
			GHTTPSServletUtilities.sendResponse(response,511,error);
			return;			
		}
		// Stored exactly as sent: it is not resolved against the file system or checked for
		// existence here, and a later share replaces it under the same key.
		session.setAttribute(SessionAttributes.FILE_SHARE_PATH.getAttributeKey(),file);
		GHTTPSServletUtilities.sendResponse(response,200,GDXMessages.getShareVirtualFileMessage(locale,file));			
	}
	
	protected void doGet(HttpServletRequest request,HttpServletResponse response)
	throws ServletException,IOException
	{
		doPost(request,response);
	}
}
