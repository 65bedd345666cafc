/*
 * Changes the working directory of the session's file system view, replying through sendResponse
 * with a numeric status and a localized message. Checks run in order: login (530), secure-folder
 * permission (550), missing dir (511), blank dir (512); a false result from changeWorkingDirectory
 * gives 562 and any thrown error gives 560.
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

public class CDServlet 
	extends HttpServlet 
{

	private static final long serialVersionUID = 434404561478864973L;
	private static Logger LOGGER=
		LoggerFactory.getLogger(CDServlet.class);
	
	public void doGet(final HttpServletRequest request,
		final HttpServletResponse response) throws ServletException, IOException {
		Locale loc = SystemInfo.getAdminInterfaceLocale();
		if(!GHTTPSServletUtilities.isAuthenticated(request)){
			GHTTPSServletUtilities.sendResponse(response, 530,
				GDXMessages.getNotLoggedInMessage(loc));
			return;
		}
		
		if(!GHTTPSServletUtilities.isSecureFoldersAllowed(request)){
			GHTTPSServletUtilities.sendResponse(response, 550,
				GDXMessages.getPermissionDeniedError(loc));
			return;
		}
		
		String dir=request.getParameter("dir");
		if(dir==null){
			GHTTPSServletUtilities.sendResponse(response, 511,
				GDXMessages.getParameterRequiredError(loc,"dir"));
			return;
		}
		
		// A whitespace-only value such as "  " passes the null check but is rejected here, while
		// the untrimmed value is what gets passed on and echoed.
		if(dir.trim().length()==0){
			GHTTPSServletUtilities.sendResponse(response, 512,
				GDXMessages.getInvalidParameterValueError(loc,"dir",dir));
			return;
		}
		
		ServiceFileSystem fs=GHTTPSServletUtilities.getFileSystem(request);
		try {
			if(!fs.changeWorkingDirectory(dir)){
				GHTTPSServletUtilities.sendResponse(response,562,
					GDXMessages.getInvalidDirError(loc,dir));
				return;
			}
		} 
		catch (Throwable t) {
			// Any Throwable, not only I/O errors, is logged and turned into a 560 reply.
			LOGGER.error(t.getMessage(),t);
			GHTTPSServletUtilities.sendResponse(response,560,
				GDXMessages.getInvalidPathError(loc,dir));
			return;
		}
	
		// Replies with the file system's current directory after the change rather than echoing
		// the requested dir.
		GHTTPSServletUtilities.sendResponse(response,200,
			GDXMessages.getCDMessage(loc,fs.getCurrDir()));
	}
	
	public void doPost(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {
		// POST requests take exactly the same path as GET.
		doGet(request,response);
	}

}
