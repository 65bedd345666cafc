/*
 * Handles requests that the container dispatches for an error and turns them into a logged entry
 * and a rendered page. It reads the standard javax.servlet.error request attributes and leaves
 * 404s under the help prefix to the container unless developer mode is on. Requests for the
 * license pages are redirected back or sent to online activation. Missing .jsf and .jsp pages go
 * to the dashboard. Other errors get a localized title and description, then go to the configured
 * error page, or to the login page with status 200 for an expired view.
 */
package com.evtenia.ga.ui.admin.servlet;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.ui.core.license.LicenseUtilities;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.ViewExpiredException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminErrorHandlerServlet extends HttpServlet
{

	private static final long serialVersionUID = 3455626382179210610L;
	private Logger LOGGER = LoggerFactory.getLogger(AdminErrorHandlerServlet.class);

	private static final String DEFAULT_ERROR_PAGE = "/Error.xhtml";
	private static final String DEFAULT_BUNDLE = "com.evtenia.dpa.j2ee.services.ErrorHandlerServlet";
	/**
	 * Compared with the raw request URI, so the prefix already includes the context path.
	 */
	private static final String ADMIN_WEBHELP_PREFIX = "/goanywhere/webhelp_";
	private static final String ADMIN_LOGIN_PAGE = "/auth/Login.xhtml";

	private String errorPage = null;
	private String bundle = null;
	private boolean developerMode = false;

	/**
	 * Runs once. An absent init parameter falls back to its default. Developer mode is on only
	 * when the system property parses as true, ignoring case.
	 */
	public void init()
	{
		String s = getServletConfig().getInitParameter("errorBundle");
		bundle = (s != null ? s : DEFAULT_BUNDLE);

		s = getServletConfig().getInitParameter("errorPage");
		errorPage = (s != null ? s : DEFAULT_ERROR_PAGE);
		
		developerMode = Boolean.parseBoolean(System.getProperty("com.evtenia.developerMode"));
		
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// The container sets these attributes on an error dispatch. A direct request has none of
		// them.
		Integer statusCode = (Integer)request.getAttribute("javax.servlet.error.status_code");
		String message =  (String)request.getAttribute("javax.servlet.error.message");
		Class<?> exceptionType = (Class<?>)request.getAttribute("javax.servlet.error.exception_type");
		String reqUri = (String)request.getAttribute("javax.servlet.error.request_uri");
		Throwable throwable = (Throwable)request.getAttribute("javax.servlet.error.exception");
		
		String fromAddress = request.getRemoteAddr();
		//action requested from the license page
		String licenseAction = request.getParameter("GARequestAction"); 

		// With no status, type or exception, the request did not come from an error dispatch, so
		// the answer is a plain 404.
		if(statusCode == null && exceptionType == null && throwable == null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		//pass the request back to the servlet container to handle.
		if(bypassHandling(statusCode, reqUri))
			return;
		
		if(reqUri.startsWith(request.getContextPath()+"/license/Unlicensed.xhtml")){
			// Only the "activate" action, in any letter case, tries online activation. If that
			// throws, the failure is logged and the request falls through to the redirect back to
			// the same page.
			if(StringUtilities.isNotEmpty(licenseAction) && licenseAction.equalsIgnoreCase("activate")){
				try{
					LicenseUtilities.requestOnlineActivation(request, response);
					return;
				}catch(Exception e){
					LOGGER.error(e.getMessage(), e);
				}
			} 
			response.sendRedirect(reqUri);
			return;
		} else if(reqUri.startsWith(request.getContextPath()+"/license/ManualLicense.xhtml")){
			response.sendRedirect(reqUri);
			return;
		}

		// The bundle pattern gets the request URI, the remote address and the status code as
		// arguments 0, 1 and 2.
		LOGGER.error(MessageFormat.format(getBundleString(bundle,"log.error"), reqUri, fromAddress, statusCode));
		if (throwable != null)
		{
			LOGGER.error(throwable.getMessage(), throwable);
		}

		//for page not found, send to dashboard page
		if(reqUri != null && statusCode != null && statusCode.intValue() == HttpServletResponse.SC_NOT_FOUND 
				&& (reqUri.toLowerCase().endsWith(".jsf") || reqUri.toLowerCase().endsWith(".jsp")))
		{
			// Reached only for a 404 whose URI ends in .jsf or .jsp in any case, such as
			// "/goanywhere/Old.JSP". That request goes to the dashboard instead of the error page.
			response.sendRedirect(request.getContextPath()+"/Dashboard.xhtml");
			return;
		}

		// the faces servlet throws an expired view as the root cause of a ServletException
		if (throwable instanceof ServletException && ((ServletException) throwable).getRootCause() instanceof ViewExpiredException) {
			// Unwrapping here makes both the bundle keys below and the login-page check use
			// ViewExpiredException.
			throwable = ((ServletException) throwable).getRootCause();
			exceptionType = throwable.getClass();
		}

		String title = null;
		String desc = null;
		// The exception class name takes priority, as in
		// "title.javax.faces.application.ViewExpiredException". The status code is used, as in
		// "title.500", only when there is no exception type.
		if(exceptionType != null)
		{
			String key = exceptionType.getName();
			title = getBundleString(bundle,"title."+key);
			desc = getBundleString(bundle,"description."+key);
		}
		else if(statusCode != null)
		{
			title = getBundleString(bundle,"title."+statusCode);
			desc = getBundleString(bundle,"description."+statusCode);
		}

		// Falls back to "Error 404" for a status of 404, or to "Error null" when there is no
		// status. The description falls back to the container's message.
		if(StringUtilities.isEmpty(title))
			title = "Error "+statusCode;
		if(StringUtilities.isEmpty(desc))
			desc = message;

		request.setAttribute("javax.servlet.error.title", title);
		request.setAttribute("javax.servlet.error.description", desc);

		
		// An expired view sends the user back to the login page
		
		if (throwable instanceof ViewExpiredException ) {
			// Sets the description as the login page's message only when no "loginPage" attribute
			// is present.
			if (request.getAttribute("loginPage") == null) {
				request.setAttribute("message", desc);
			}
			// the sign-in page answers as it does when opened
			response.setStatus(HttpServletResponse.SC_OK);
			request.getRequestDispatcher(ADMIN_LOGIN_PAGE).forward(request, response);
		} else {
			// Every other error is forwarded to the configured page, which reads the title and
			// description attributes set above.
			request.getRequestDispatcher(errorPage).forward(request, response);
		}
	}
	
	/**
	 * Returns true only outside developer mode, for a 404 whose URI starts with the help prefix.
	 * For example, 404 with "/goanywhere/webhelp_en/x.htm" returns true, and doGet then writes
	 * nothing.
	 */
	private boolean bypassHandling(Integer statusCode, String reqUri) {
				
		if (developerMode) {
			//we need to handle everything
			return false;
		}

		if (statusCode == null) {
			return false;
		}
	
		if (reqUri == null) {
			return false;
		}
		
		//  This logic enables context-sensitive help to work...
	    if (statusCode.intValue() == HttpServletResponse.SC_NOT_FOUND && reqUri.startsWith(ADMIN_WEBHELP_PREFIX)) {
	    	return true;
	    }
	    return false;
	    
	}

	/**
	 * Returns null instead of throwing when the bundle or key is missing, so the isEmpty fallbacks
	 * in doGet take over.
	 */
	private static String getBundleString(String bundle, String key)
	{
		try
		{
			return ResourceBundle.getBundle(bundle).getString(key);
		}
		catch(MissingResourceException e)
		{
			//ignore this; return null
		}
		return null;
	}

}
