/*
 * Handles an authenticated device notification request by passing the built request to
 * DeviceAPI.deviceNotification and writing its result with processResponse.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeviceNotificationServlet extends AbstractAuthenticatedDeviceServlet
{
	private static final long serialVersionUID = -3570946485947432872L;
	
	@Override
	protected void performAuthenticatedAction(HttpServletRequest request , HttpServletResponse response) throws Exception
	{
		ExternalDeviceResponse deviceNotificationResponse = DeviceAPI.deviceNotification(generateRequest(request , true));
		response.setCharacterEncoding(request.getCharacterEncoding());
		processResponse(deviceNotificationResponse , request.getSession() , response);
	}
}
