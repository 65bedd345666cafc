/*
 * Replies 200 with the logged-in user's current directory, taken from the file system returned for
 * the request. The not-logged-in (530) and secure-folder (550) refusals fire no events. POST
 * delegates to GET.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PWDServlet extends HttpServlet {

	private static final long serialVersionUID = -7089341312618346489L;

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws
			ServletException, IOException {
		Locale locale = SystemInfo.getAdminInterfaceLocale();

		// Unlike MkDirServlet, no not-logged-in event is fired here.
		if (!GHTTPSServletUtilities.isAuthenticated(req)) {
			GHTTPSServletUtilities.sendResponse(resp, 530, GDXMessages.
														   getNotLoggedInMessage(
					locale));
			return;
		}

		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(req)) {
			GHTTPSServletUtilities.sendResponse(resp, 550, GDXMessages.
														   getPermissionDeniedError(
					locale));
			return;
		}

		String currDir = GHTTPSServletUtilities.getFileSystem(req).getCurrDir();
		GHTTPSServletUtilities.sendResponse(resp, 200, GDXMessages.getPWDMessage(locale, currDir));
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws
			ServletException, IOException {
		doGet(req, resp);
	}

}
