/*
 * Turns the container's error dispatches into a rendered error view. init reads the resource
 * bundle and error page from init parameters, falling back to defaults, and reads developer mode
 * from a system property. doGet, which doPost delegates to, reads the standard error attributes
 * and answers 404 when none are present. It skips webhelp 404s and logs the error. It redirects
 * missing .jsf/.jsp pages to the dashboard. Otherwise it resolves a title and description from the
 * bundle, stores them as request attributes and forwards to the error page, or to the login page
 * for an expired view.
 */
package com.evtenia.ga.ui.core.servlet;

import com.evtenia.commons.StringUtilities;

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

public class RootErrorHandlerServlet extends HttpServlet {

	private static final long serialVersionUID = 3455626382179210610L;

	private Logger LOGGER = LoggerFactory.getLogger(RootErrorHandlerServlet.class);
	
	private static final String DEFAULT_ERROR_PAGE = "/Error.xhtml";
	private static final String DEFAULT_BUNDLE = "com.evtenia.dpa.j2ee.services.ErrorHandlerServlet";
	private static final String ADMIN_WEBHELP_PREFIX = "/goanywhere/webhelp_";
	private static final String WEBCLIENT_WEBHELP_PREFIX = "/webhelp";
	private static final String ADMIN_LOGIN_PAGE = "/auth/Login.xhtml";
	
	/**
	 * Set only by init, so both stay null until the container has initialised the servlet.
	 */
	private String errorPage = null;
	private String bundle = null;
	private boolean developerMode = false;

	public void init() {
		String eb = this.getServletConfig().getInitParameter("errorBundle");
		this.bundle = eb != null ? eb : DEFAULT_BUNDLE;
		
		String ep = this.getServletConfig().getInitParameter("errorPage");
		this.errorPage = ep != null ? ep : DEFAULT_ERROR_PAGE;
		
		// Boolean.parseBoolean yields false for a missing property or any value other than "true",
		// ignoring case.
		this.developerMode = Boolean.parseBoolean(System.getProperty("com.evtenia.developerMode"));
	}

	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doGet(req, resp);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		// Read Java exception info from the request
		Integer statusCode = (Integer) req.getAttribute(ErrorHandlerConstants.ATTR_STATUS_CODE);
		String message = (String) req.getAttribute(ErrorHandlerConstants.ATTR_MESSAGE);
		Class<?> excpType = (Class<?>) req.getAttribute(ErrorHandlerConstants.ATTR_EXP_TYPE);
		String requestUri = (String) req.getAttribute(ErrorHandlerConstants.ATTR_REQUEST_URI);
		Throwable excp = (Throwable) req.getAttribute(ErrorHandlerConstants.ATTR_EXCEPTION);
		String remoteAddr = req.getRemoteAddr();

		// With none of these attributes set, the servlet was requested directly rather than
		// reached through an error dispatch, so it answers as if it did not exist.
		if (statusCode == null && excpType == null && excp == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		if (this.bypassHandling(statusCode, requestUri)) {
			return;
		}
		
		// Log the error
		LOGGER.error(MessageFormat.format(getBundleString(this.bundle, "log.error"), requestUri, remoteAddr, statusCode));
		if (excp != null) {
			LOGGER.error(excp.getMessage(), excp);
		}

		// Redirect missing .jsf/.jsp pages to the dashboard
		if (requestUri != null && statusCode != null && statusCode == 404) {
			if (requestUri.toLowerCase().endsWith(".jsf") || requestUri.toLowerCase().endsWith(".jsp")) {
				resp.sendRedirect("/goanywhere/Dashboard.xhtml");
				return;
			}
		}

		String customTitle = null;
		String customDescription = null;

		// Determine title and description based on exception type or HTTP
		// status code
		if (excpType != null) {
			String excpName = excpType.getName();
			customTitle = getBundleString(this.bundle, "title." + excpName);
			customDescription = getBundleString(this.bundle, "description." + excpName);
		}
		else if (statusCode != null) {
			customTitle = getBundleString(this.bundle, "title." + statusCode);
			customDescription = getBundleString(this.bundle, "description." + statusCode);
		}

		// With no bundle entry a 500 gets the title "Error 500"; a null status code gives "Error
		// null".
		if (StringUtilities.isEmpty(customTitle)) {
			customTitle = "Error " + statusCode;
		}
		if (StringUtilities.isEmpty(customDescription)) {
			customDescription = message;
		}

		// Add custom title and description to the request
		req.setAttribute(ErrorHandlerConstants.ATTR_CUSTOM_TITLE, customTitle);
		req.setAttribute(ErrorHandlerConstants.ATTR_CUSTOM_DESCRIPTION, customDescription);

		// An expired JSF view sends the user to the login page, with the description also exposed
		// under "message".
		if (excp instanceof ViewExpiredException) {
			req.setAttribute("message", customDescription);
			req.getRequestDispatcher(ADMIN_LOGIN_PAGE).forward(req, resp);
		}
		else {
			req.getRequestDispatcher(this.errorPage).forward(req, resp);
		}
	}

	// Missing webhelp pages are not handled outside developer mode
	private boolean bypassHandling(Integer statusCode, String uri) {
		if (this.developerMode) {
			return false;
		}
		if (statusCode == null) {
			return false;
		}
		if (uri == null) {
			return false;
		}
		if (statusCode == 404 && (uri.startsWith(RootErrorHandlerServlet.ADMIN_WEBHELP_PREFIX) || uri.startsWith(RootErrorHandlerServlet.WEBCLIENT_WEBHELP_PREFIX))) {
			return true;
		}
		return false;
	}

	/**
	 * Both a missing bundle and a missing key raise MissingResourceException, which becomes null
	 * here, so callers treat null as "no custom text".
	 */
	private static String getBundleString(String bundle, String key) {
		try {
			return ResourceBundle.getBundle(bundle).getString(key);
		}
		catch (MissingResourceException e) {
			return null;
		}
	}

}
