/*
 * Returns version information to a device over POST without requiring a logged-in session. The
 * request must come from a supported user agent and carry a VERSION_TOKEN parameter accepted by
 * isVersionTokenValid; otherwise 403 with an empty body is sent. After the response is written, a
 * session belonging to an unauthenticated client is closed, both on success and after a failure
 * that produced a 500.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceVersionServlet extends AbstractDeviceServlet
{
	private static final long serialVersionUID = -3570946485947432872L;
	private static final String VERSION_PARAM = "VERSION_TOKEN";
	private static Logger LOGGER = LoggerFactory.getLogger(DeviceVersionServlet.class);
	
	@Override
	protected void doPost(HttpServletRequest request , HttpServletResponse response) throws ServletException , IOException
	{
		try
		{
			String token = request.getParameter(VERSION_PARAM);
			// A missing parameter reaches isVersionTokenValid as null.
			if(isSupportedUserAgent(getUserAgent(request)) && isVersionTokenValid(token))
			{
				ExternalDeviceResponse deviceManagerResponse = DeviceAPI.getVersions(generateRequest(request , false));
				response.setCharacterEncoding(request.getCharacterEncoding());
				processResponse(deviceManagerResponse , request.getSession() , response);
				
				// processResponse calls request.getSession(), which creates a session if none
				// exists; closing it here for unauthenticated clients keeps the anonymous version
				// check from leaving one behind.
				if(!isClientAuthenticated(request))
					GHTTPSServletUtilities.closeSession(request);
			}
			else
			{
				response.setStatus(403);
				writeOutput(response , "");
			}
		}
		catch(Throwable e)
		{
			LOGGER.error(e.getMessage() , e);
			response.setStatus(500);
			writeOutput(response , "");
			
			// isClientAuthenticated can itself throw the authentication and lookup exceptions
			// listed below. In that case the client is treated as unauthenticated and the session
			// is closed anyway.
			try
			{
				if(!isClientAuthenticated(request))
					GHTTPSServletUtilities.closeSession(request);
			}
			catch(ExpiredAccessTokenException | InvalidTokenException | ReverifyCredentialsException | DAOException | BearerAuthenticationRequiredException | InvalidDeviceStatusException e1)
			{
				GHTTPSServletUtilities.closeSession(request);
			}
		}
	}
}
