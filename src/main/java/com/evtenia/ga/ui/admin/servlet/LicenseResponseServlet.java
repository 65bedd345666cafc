/*
 * Takes a license response from the "bundle" request parameter and parses it with LicenseAPI. It
 * stores the parsed result and a "license" outcome in the HTTP session, then redirects the browser
 * to the admin License page. GET is handled the same way as POST.
 */
package com.evtenia.ga.ui.admin.servlet;

import com.evtenia.license.gen2.LicenseAPI;
import com.evtenia.license.gen2.jaxb.Response;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseResponseServlet extends HttpServlet
{
	private static final long serialVersionUID = -441307309120983773L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(LicenseResponseServlet.class);
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		String xml = req.getParameter("bundle");
		Response response = null;
		try {
			// Any failure while parsing is logged and answered with 500, and nothing is stored in
			// the session.
			response = LicenseAPI.getResponse(xml);
		} catch (Exception e) {
			LOGGER.error("Error parsing license response", e);
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		// Both attributes are set before the redirect so the next page can read them. getSession()
		// creates a session if there is none.
		req.getSession().setAttribute("LicenseResponse", response);
		req.getSession().setAttribute("goToOutcome", "license");
		resp.sendRedirect(new StringBuilder(req.getScheme())
			.append("://").append(req.getServerName()).append(":")
			.append(req.getServerPort()).append("/goanywhere")
			.append("/admin/License.xhtml").toString());
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		doPost(req, resp);
	}

}
