/*
 * Handles an authenticated device download request: it builds a request from the HTTP request,
 * passes it to DeviceAPI.deviceDownload, and hands the result with the current session to
 * processResponse for writing.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceDownloadResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeviceDownloadServlet extends AbstractAuthenticatedDeviceServlet
{
	private static final long serialVersionUID = -3570946485947432872L;
	
	@Override
	protected void performAuthenticatedAction(HttpServletRequest request , HttpServletResponse response) throws Exception
	{
		ExternalDeviceDownloadResponse deviceDownloadResponse = DeviceAPI.deviceDownload(generateRequest(request , true));
		// The response charset is set to the request's charset before processResponse writes the
		// body.
		response.setCharacterEncoding(request.getCharacterEncoding());
		processResponse(deviceDownloadResponse , request.getSession() , response);
	}
}
