/*
 * Logs a device in over POST and turns authentication failures into HTTP statuses. Requests from
 * unsupported user agents get 403 with an empty body. On a successful login any existing session
 * is discarded and a fresh one is created with the device session timeout. The returned user
 * session is then tied to the new session id and registered with the notification hub. Token
 * exceptions become 401 with a Bearer WWW-Authenticate challenge, and any other throwable is
 * logged and answered with 500.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationHub;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLoginServlet extends AbstractDeviceServlet
{
	private static final long serialVersionUID = -3570946485947432872L;
	private static Logger LOGGER = LoggerFactory.getLogger(DeviceLoginServlet.class);
	
	@Override
	protected void doPost(HttpServletRequest request , HttpServletResponse response) throws ServletException , IOException
	{
		try
		{
			if(isSupportedUserAgent(getUserAgent(request)))
			{
				ExternalDeviceResponse deviceLoginResponse = DeviceAPI.loginDevice(generateRequest(request , true));
				if(deviceLoginResponse.isSuccess())
				{
					// Only an existing session is fetched here; invalidating it before creating a
					// new one gives the logged-in device a new session id instead of reusing the
					// one it had before login.
					HttpSession session = request.getSession(false);
					if(session != null)
						session.invalidate();
					
					session = request.getSession(true);
					session.setMaxInactiveInterval(GoDriveSettings.getInstance().getDeviceSessionTimeout());
					
					if(deviceLoginResponse.getUserSession() != null)
					{
						UserSession us = deviceLoginResponse.getUserSession();
						// The user session is keyed by the new HTTP session id, so the update and
						// the hub registration below must come after the session is recreated.
						us.setId(session.getId());
						
						GHTTPSService.getInstance().updateSession(us);
						
						DeviceNotificationHub.getInstance().registerDevice(us.getDeviceId() , session.getId());
					}
				}
				
				response.setCharacterEncoding(request.getCharacterEncoding());
				// On a failed login, getSession() creates a session if none exists, so
				// processResponse always receives one.
				processResponse(deviceLoginResponse , request.getSession() , response);
			}
			else
			{
				response.setStatus(403);
				writeOutput(response , "");
			}
		}
		catch(ExpiredAccessTokenException e)
		{
			String msg = RESTMessages.getString("error.expiredToken");
			// The challenge takes the form Bearer error="expired_token",
			// error_description="<message>", and the same message is also written as the body.
			response.addHeader("WWW-Authenticate" , MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"" , "expired_token" , msg));
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			writeOutput(response , msg);
		}
		catch(InvalidTokenException e)
		{
			String msg = RESTMessages.getString("error.invalidToken");
			// Unlike the other token failures, an invalid token is also passed to
			// processBruteforceAttack with the request, message and exception before the 401 is
			// written.
			processBruteforceAttack(request , msg , e);
			
			response.addHeader("WWW-Authenticate" , MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"" , "invalid_token" , msg));
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			writeOutput(response , msg);
		}
		catch(ReverifyCredentialsException e)
		{
			String msg = RESTMessages.getString("error.verifyCredentials");
			response.addHeader("WWW-Authenticate" , MessageFormat.format("Bearer error=\"{0}\", error_description=\"{1}\"" , "verify_credentials" , msg));
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			writeOutput(response , msg);
		}
		catch(BearerAuthenticationRequiredException e)
		{
			// A missing bearer token gets a bare challenge with no error code and an empty body.
			response.addHeader("WWW-Authenticate" , "Bearer");
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			writeOutput(response , "");
		}
		catch(Throwable e)
		{
			// Any other failure, including errors from DeviceAPI or session handling, is logged
			// and answered with an empty 500.
			LOGGER.error(e.getMessage() , e);
			response.setStatus(500);
			writeOutput(response , "");
		}
	}
}
