package com.evtenia.ga.ws.rest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler servlet that keeps no session state.
 */
public class RestfulHandlerServlet extends RestHandlerServlet {

	private static final long serialVersionUID = 4918539802119107871L;

	@Override
	protected void scrubCookie(HttpServletResponse resp) {
		//No Session supported.
	}

	@Override
	protected void afterRequestCleanup(HttpServletRequest request) {
		//No Session supported.
	}
}
