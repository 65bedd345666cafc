/*
 * Logs a device out over POST. For a supported user agent it sends the request to
 * DeviceAPI.logoutDevice and writes the result; otherwise it answers 403 with an empty body. Any
 * throwable is logged and answered with 500.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLogoutServlet extends AbstractDeviceServlet
{
	private static final long serialVersionUID = -3570946485947432872L;
	private static Logger LOGGER = LoggerFactory.getLogger(DeviceLogoutServlet.class);
	
	@Override
	protected void doPost(HttpServletRequest request , HttpServletResponse response) throws ServletException , IOException
	{
		try
		{
			if(isSupportedUserAgent(getUserAgent(request)))
			{
				ExternalDeviceResponse deviceLogoutResponse = DeviceAPI.logoutDevice(generateRequest(request , true));
				response.setCharacterEncoding(request.getCharacterEncoding());
				processResponse(deviceLogoutResponse , request.getSession() , response);
				
				// The session is closed only after processResponse has used it, and only when
				// logout succeeded, so a failed logout leaves the session in place.
				if(deviceLogoutResponse.isSuccess())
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
		}
	}
}
