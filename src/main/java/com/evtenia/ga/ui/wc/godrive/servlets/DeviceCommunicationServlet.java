package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Questa servlet gestisce le richieste generiche del client remoto
 * attraverso una suite di metodi pubblici. Il dettaglio delle operazioni
 * da compiere viene specificato dentro lo stream XML che è ricevuto/restituito
 * dal client remoto.
 * 
 */
public class DeviceCommunicationServlet extends AbstractAuthenticatedDeviceServlet {

	private static final long serialVersionUID = -3570946485947432872L;


	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.wc.godrive.servlets.AbstractAuthenticatedDeviceServlet#performAuthenticatedAction(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void performAuthenticatedAction(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Device requests are always parsed as multipart, so the request XML comes from the first
		// file part.
		ExternalDeviceResponse deviceResponse = DeviceAPI.deviceCommunication(generateRequest(request, true));
		// The response charset mirrors the request's, which then decides how processResponse
		// encodes the XML.
		response.setCharacterEncoding(request.getCharacterEncoding());
		processResponse(deviceResponse, request.getSession(), response);
	}

}
