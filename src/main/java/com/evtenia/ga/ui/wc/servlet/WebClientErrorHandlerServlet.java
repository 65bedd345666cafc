/*
 * Handles requests that the servlet container dispatches after an error. It reads the standard
 * javax.servlet.error.* request attributes and logs them. It then picks a localized title and
 * description from a resource bundle, keyed first by exception class name and then by status code,
 * and forwards to the configured error page, or to the login page when a JSF view has expired. A
 * request with no error attributes gets a plain 404, and some SOAP and help URIs are left
 * unhandled unless developer mode is on. init must run first because it sets bundle, errorPage and
 * developerMode.
 */
package com.evtenia.ga.ui.wc.servlet;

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

public class WebClientErrorHandlerServlet extends HttpServlet {
	private static final long serialVersionUID = 3455626382179210610L;
	private Logger LOGGER = LoggerFactory.getLogger(WebClientErrorHandlerServlet.class);
	private static final String DEFAULT_ERROR_PAGE = "/Error.xhtml";
	private static final String DASHBOARD = "/webclient/Dashboard.xhtml";
	private static final String DEFAULT_BUNDLE = "com.evtenia.dpa.j2ee.services.ErrorHandlerServlet";
	private static final String WEBCLIENT_WEBHELP_PREFIX = "/webhelp";
	private static final String SOAP_REQUEST_PREFIX = "/soap";
	private static final String LOGIN_PAGE = "/webclient/Login.xhtml";

	private String errorPage = null;
	private String bundle = null;

	private boolean developerMode = false;

	/**
	 * Each init parameter falls back to its constant when absent. The developer-mode system
	 * property counts as false when unset or not "true".
	 */
	public void init() {
		String param = getServletConfig().getInitParameter("errorBundle");
		bundle = param != null ? param : DEFAULT_BUNDLE;
		param = getServletConfig().getInitParameter("errorPage");
		errorPage = param != null ? param : DEFAULT_ERROR_PAGE;
		developerMode = Boolean.parseBoolean(System.getProperty("com.evtenia.developerMode.errorHandling"));
	}

	/**
	 * POST is routed to the GET logic, so an error dispatched from either method is handled the
	 * same way.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Integer statusCode = (Integer) request.getAttribute("javax.servlet.error.status_code");
		String message = (String) request.getAttribute("javax.servlet.error.message");
		Class<?> exceptionType = (Class<?>) request.getAttribute("javax.servlet.error.exception_type");
		String uri = (String) request.getAttribute("javax.servlet.error.request_uri");
		Throwable exception = (Throwable) request.getAttribute("javax.servlet.error.exception");

		// None of the three error attributes being set means the servlet was reached directly
		// rather than through an error dispatch, so it answers a bare 404.
		if ((statusCode == null) && (exceptionType == null) && (exception == null)) {
			response.sendError(404);
			return;
		}

		// When handling is bypassed nothing is logged or written, so the response is left as the
		// container produced it.
		if (bypassHandling(statusCode, uri))
			return;

		// The "log.error" pattern receives {0} the failing URI, {1} the client address and {2} the
		// status code.
		String s = MessageFormat.format(getBundleString(bundle, "log.error"), new Object[] { uri,
				request.getRemoteAddr(), statusCode });
		LOGGER.error(s);
		if (exception != null)
			LOGGER.error(exception.getMessage(), exception);

		// A 404 on a page URI ending in .jsf or .jsp, in any case (for example "/app/Page.JSF"),
		// redirects to the dashboard instead of showing the error page.
		if ((uri != null) && (statusCode != null) && (statusCode.intValue() == 404)
				&& ((uri.toLowerCase().endsWith(".jsf")) || (uri.toLowerCase().endsWith(".jsp")))) {
			response.sendRedirect(DASHBOARD);
			return;
		}
		String title = null;
		String description = null;
		// The exception type wins over the status code, giving keys such as
		// "title.java.lang.IllegalStateException" or, without an exception, "title.500".
		if (exceptionType != null) {
			String excName = exceptionType.getName();
			title = getBundleString(bundle, "title." + excName);
			description = getBundleString(bundle, "description." + excName);
		} else if (statusCode != null) {
			title = getBundleString(bundle, "title." + statusCode);
			description = getBundleString(bundle, "description." + statusCode);
		}
		if (StringUtilities.isEmpty(title)) {
			// With no bundle title, a 500 becomes "Error 500", and a missing status code gives
			// "Error null".
			title = "Error " + statusCode;
		}
		if (StringUtilities.isEmpty(description)) {
			description = message;
		}
		request.setAttribute("javax.servlet.error.title", title);
		request.setAttribute("javax.servlet.error.description", description);
		if (exception instanceof ViewExpiredException) {
			request.setAttribute("message", description);
			request.getRequestDispatcher(LOGIN_PAGE).forward(request, response);
		} else {
			request.getRequestDispatcher(errorPage).forward(request, response);
		}
	}

	/**
	 * Skips handling only outside developer mode, when both the status code and the URI are known.
	 * It skips any URI under /soap, and 404s under /webhelp.
	 */
	private boolean bypassHandling(Integer statusCode, String uri) {
		if (developerMode)
			return false;
		if (statusCode == null)
			return false;
		if (uri == null)
			return false;
		if (uri.startsWith(SOAP_REQUEST_PREFIX))
			return true;
		if ((statusCode.intValue() == 404) && (uri.startsWith(WEBCLIENT_WEBHELP_PREFIX)))
			return true;
		return false;

	}

	/**
	 * Looks up the bundle with the default locale on every call. A missing bundle or key both
	 * raise MissingResourceException, so either case yields null.
	 */
	private static String getBundleString(String bundle, String id) {
		try {
			return ResourceBundle.getBundle(bundle).getString(id);
		} catch (MissingResourceException e) {
		}
		return null;
	}
}
