/*
 * Handles a request arriving from an email link by packing the token and accept parameters into a
 * map, passing them with the user's web session to EmailActionAPI.handleEmailAction, and
 * redirecting according to the type of response. An unauthenticated caller instead has the map and
 * a landing page stored in the session and is redirected to the login page. Share-item and
 * share-file responses are turned into a session message under the key "message", a landing page
 * attribute and a redirect, while any other response type goes to the dashboard.
 */
package com.evtenia.ga.ui.wc.servlet;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.DiskQuotaException;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.email.EmailActionAPI;
import com.evtenia.ga.core.email.EmailActionRequest;
import com.evtenia.ga.core.email.EmailActionResponse;
import com.evtenia.ga.core.email.ShareFileResponse;
import com.evtenia.ga.core.email.ShareItemEmailResponse;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that handles actions which user can take from email links, for example
 * accepting a shared items request.
 * @see com.evtenia.ga.core.email.EmailActionAPI
 */
public class EmailActionServlet extends HttpServlet {

	private static final long serialVersionUID = -206210227863372418L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is served exactly as GET, and getParameter reads both query and form parameters, so
		// either method carries the token.
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		final String token = request.getParameter("token");
		// The map always holds two entries, token and accept, and either value is null when its
		// parameter (token or a) is absent.
		final Map<String, String> tokenParams = new HashMap<String, String>(1);
		tokenParams.put("token", token);
		tokenParams.put("accept", request.getParameter("a"));

		// Before login, the parameters are parked in the session and the landing page attribute
		// names where the client goes afterwards; returning here skips the action call, which
		// needs a WebUserSession.
		if (!GHTTPSServletUtilities.isAuthenticated(request)) {
			request.getSession().setAttribute(SessionAttributes.EMAIL_TOKEN_PARAMS.getAttributeKey(), tokenParams);
			request.getSession().setAttribute(SessionAttributes.WEB_CLIENT_LANDING_PAGE.getAttributeKey(), "/webclient/godrive/GoDrive.xhtml");
			response.sendRedirect("/webclient/Login.xhtml");
			return;
		}
		final WebUserSession webUserSession = WebUserSessionUtilities.getWebUserSession(request);

		final EmailActionResponse emailActionResponse = EmailActionAPI.handleEmailAction(new EmailActionRequest(webUserSession, tokenParams));

		// Dispatch is by the runtime type of the response; a null response fails both instanceof
		// checks and lands on the dashboard redirect.
		if (emailActionResponse instanceof ShareItemEmailResponse)
			handleShareItemEmailResponse((ShareItemEmailResponse) emailActionResponse, request, response);
		else if (emailActionResponse instanceof ShareFileResponse)
			handleShareFileResponse((ShareFileResponse) emailActionResponse, request, response);
		else
			response.sendRedirect("/webclient/Dashboard.xhtml");

	}

	/**
	 * On failure the exception type picks an error bundle key, except that an
	 * InvalidParameterException redirects to the shared items page with no message or landing page
	 * stored; on success the accepted flag picks the accepted or rejected info key.
	 */
	private void handleShareItemEmailResponse(ShareItemEmailResponse emailActionResponse, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Message message = null;
		String redirect = "";

		if (!emailActionResponse.isSuccessful()) {
			final Exception e = emailActionResponse.getException();
			Message.Severity severity = Message.Severity.ERROR;
			String bundleKey;
			if (e instanceof InvalidParameterException) {
				response.sendRedirect("/webclient/godrive/SharedItems.xhtml");
				return;
			}
			else if (e instanceof DiskQuotaException)
				bundleKey = "error.user.disk.quota.exceeded";
			else if (e instanceof NoAccessException)
				bundleKey = "error.share.invalid.token";
			else if (e instanceof SharedItemNotPendingException)
				bundleKey = "error.shared.item.not.pending";
			else
				bundleKey = "error.unknown";

			// Every failure except the invalid-parameter case reaches here with ERROR severity; an
			// exception of any unlisted type, or a null exception, has been given the
			// unknown-error key.
			message = new Message(severity, bundleKey);
		}
		else {
			String bundleKey;
			Message.Severity severity = Message.Severity.INFO;

			if (emailActionResponse.isAccepted()) {

				bundleKey = "info.item.share.accepted";
			}
			else {
				bundleKey = "info.item.share.rejected";
			}
			message = new Message(severity, bundleKey);

		}
		// Both branches leave message non-null, so the session always receives a message before
		// the redirect, and the landing page attribute is set to the same page the redirect
		// targets.
		request.getSession().setAttribute("message", message);
		request.getSession().setAttribute(SessionAttributes.WEB_CLIENT_LANDING_PAGE.getAttributeKey(), "/webclient/godrive/GoDrive.xhtml");
		response.sendRedirect("/webclient/godrive/GoDrive.xhtml");

	}

	/**
	 * Uses the same exception-to-key and accepted-to-key mapping as handleShareItemEmailResponse,
	 * differing only in the landing page and redirect target, which is WebClient.xhtml rather than
	 * the drive page.
	 */
	private void handleShareFileResponse(ShareFileResponse response, HttpServletRequest request, HttpServletResponse httpServletResponse) throws IOException {
		Message message = null;
		String redirect = "";

		if (!response.isSuccessful()) {
			final Exception e = response.getException();
			Message.Severity severity = Message.Severity.ERROR;
			String bundleKey;
			if (e instanceof InvalidParameterException) {
				httpServletResponse.sendRedirect("/webclient/godrive/SharedItems.xhtml");
				return;
			}
			else if (e instanceof DiskQuotaException)
				bundleKey = "error.user.disk.quota.exceeded";
			else if (e instanceof NoAccessException)
				bundleKey = "error.share.invalid.token";
			else if (e instanceof SharedItemNotPendingException)
				bundleKey = "error.shared.item.not.pending";
			else
				bundleKey = "error.unknown";

			message = new Message(severity, bundleKey);
		}
		else {
			String bundleKey;
			Message.Severity severity = Message.Severity.INFO;

			if (response.isAccepted()) {

				bundleKey = "info.item.share.accepted";
			}
			else {
				bundleKey = "info.item.share.rejected";
			}
			message = new Message(severity, bundleKey);
		}
		request.getSession().setAttribute("message", message);
		request.getSession().setAttribute(SessionAttributes.WEB_CLIENT_LANDING_PAGE.getAttributeKey(), "/webclient/WebClient.xhtml");
		httpServletResponse.sendRedirect("/webclient/WebClient.xhtml");

	}

}
