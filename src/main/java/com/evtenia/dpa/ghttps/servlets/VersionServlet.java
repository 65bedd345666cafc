/*
 * Answers GET with status 200 and a localized message carrying the fixed servlet version, and
 * treats POST exactly like GET.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet used to return the servlet version.
 */
public class VersionServlet  extends HttpServlet {

	private static final long serialVersionUID = 2285202012490545843L;
	/**
	 * Public so the version string can be read as a constant, and passed into the localized
	 * version message.
	 */
	public static final String VERSION = "2";

	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	GHTTPSServletUtilities.sendResponse(resp, 200, 
    			GDXMessages.getVersionMessage(SystemInfo.getAdminInterfaceLocale(), VERSION));
    }
	
	/**
	 * Delegating to doGet lets clients read the version with either method.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req, resp);
	    }
}
