/*
 * Handles an authenticated device management request: the built request goes to
 * DeviceAPI.manageDevice and the result is written through processResponse with the current
 * session.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeviceManagerServlet extends AbstractAuthenticatedDeviceServlet
{
	private static final long serialVersionUID = -3570946485947432872L;
	
	@Override
	protected void performAuthenticatedAction(HttpServletRequest request , HttpServletResponse response) throws Exception
	{
		ExternalDeviceResponse deviceManagerResponse = DeviceAPI.manageDevice(generateRequest(request , true));
		response.setCharacterEncoding(request.getCharacterEncoding());
		processResponse(deviceManagerResponse , request.getSession() , response);
	}
}
