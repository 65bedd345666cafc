/*
 * Handles an authenticated request for device settings: DeviceAPI.getSettings receives the built
 * request and processResponse writes the result.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeviceSettingsServlet extends AbstractAuthenticatedDeviceServlet
{
	private static final long serialVersionUID = -3570946485947432872L;
	
	@Override
	protected void performAuthenticatedAction(HttpServletRequest request , HttpServletResponse response) throws Exception
	{
		// Unlike the download, manage, notification and upload actions, this request is built with
		// false as the second argument.
		ExternalDeviceResponse deviceSettingsResponse = DeviceAPI.getSettings(generateRequest(request , false));
		response.setCharacterEncoding(request.getCharacterEncoding());
		processResponse(deviceSettingsResponse , request.getSession() , response);
	}
}
