package com.evtenia.ga.ui.wc.servlet;

import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the "/pkg?token=..." links of Secure Mail package notifications. The token is kept in
 * the session, where the web client's ForwardingFilter picks it up once the user is signed in and
 * opens the package; a user who is not signed in is sent to the login page first.
 */
public class PackageServlet extends HttpServlet {

	private static final long serialVersionUID = 2843619701428630542L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String token = request.getParameter("token");
		if (token == null || token.isEmpty()) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		request.getSession().setAttribute(SessionAttributes.PACKAGE_REDIRECT_TOKEN.getAttributeKey(), token);
		if (!GHTTPSServletUtilities.isAuthenticated(request)) {
			response.sendRedirect("/webclient/Login.xhtml");
			return;
		}
		response.sendRedirect("/webclient/Dashboard.xhtml");
	}
}
