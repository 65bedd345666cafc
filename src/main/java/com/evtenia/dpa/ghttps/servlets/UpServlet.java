/*
 * Moves the user's working directory in the session file system up to its parent and replies with
 * the new current directory. The same login (530) and secure-folder (550) checks as the sibling
 * servlets come first. Then changeWorkingDirectory("..") returning false gives 562, any exception
 * is logged and gives 560, and success gives 200 with the result of getCurrDir. GET is handled as
 * POST.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet implementation class UpServlet
 */
public class UpServlet extends HttpServlet
{
	private static final long serialVersionUID = -1878587531121249848L;
	private static Logger LOGGER = LoggerFactory.getLogger(UpServlet.class);
	
	public UpServlet() {
		super();
	}

	public void doPost(HttpServletRequest request,HttpServletResponse response)
	throws ServletException,IOException
	{
		Locale locale = SystemInfo.getAdminInterfaceLocale();
		boolean authenticated = GHTTPSServletUtilities.isAuthenticated(request);
		if(!authenticated)
		{
			GHTTPSServletUtilities.sendResponse(response,530,GDXMessages.getNotLoggedInMessage(locale));
			return;
		}
		if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
			GHTTPSServletUtilities.sendResponse(response, 550,
					GDXMessages.getPermissionDeniedError(locale));
			return;
		}
		ServiceFileSystem fs = GHTTPSServletUtilities.getFileSystem(request);
		try {
			if (!fs.changeWorkingDirectory("..")) {
				GHTTPSServletUtilities.sendResponse(response,562,
						GDXMessages.getInvalidDirError(locale,".."));
				return;					
			}
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(),e);
			GHTTPSServletUtilities.sendResponse(response,560,
					GDXMessages.getInvalidPathError(locale,".."));
			return;				
		}
		GHTTPSServletUtilities.sendResponse(response,200,GDXMessages.getCdupMessage(locale,fs.getCurrDir()));
	}
	
	public void doGet(HttpServletRequest request,HttpServletResponse response)
	throws ServletException,IOException
	{
		doPost(request,response);
	}
}
