/*
 * Handles a device deactivation request. It parses the request XML into a
 * DeactivateDeviceRequestV1, takes the web user from the request's session items, builds a user
 * session for the named device and asks DeviceAPI to deactivate it. The device's resulting status
 * code goes back inside a Response envelope with status 200. A parse failure answers 510, and a
 * missing device or any other deactivation failure answers 500, each as a localized XML error with
 * success false.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.DeactivateDeviceRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.DeactivateDeviceResponseV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This only deactivates the device.
 */
public class DeactivateDeviceV1 extends AbstractDeviceProcessor implements IDeviceProcessor {

	private static Logger LOGGER = LoggerFactory.getLogger(DeactivateDeviceV1.class);

	/**
	 * Every exit sets both the success flag and the response XML. Callers can therefore read the
	 * returned object the same way whichever branch ended the call.
	 */
	public ExternalDeviceResponse process(Locale locale, ExternalDeviceRequest externalRequest) throws Exception {

		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();

		DeactivateDeviceRequestV1 request = null;
		Response response = null;
		
		try {

			// The cast matches the class handed to the inherited inflate call. Any failure while
			// parsing or casting lands in the catch below.
			request = (DeactivateDeviceRequestV1) inflate(externalRequest.getRequestXML(), DeactivateDeviceRequestV1.class);

		}
		catch (Exception e) {

			// The raw XML is logged in full so a malformed request can be inspected later.
			LOGGER.error("Unable to parse request", e);
			LOGGER.error("bad xml: {}", externalRequest.getRequestXML());
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					510,
					DeviceClientMessages.getLocalizedString(locale, "error.invalid.request")
				)			
			);

			return deviceResponse;

		}

		// The user is read from the session map under the "webUserVO" key and cast directly to
		// WebUserVO.
		WebUserVO user = (WebUserVO) externalRequest.getSessionItems().get("webUserVO");

		// This call sits outside any try block, so an exception from it propagates to the caller
		// of process instead of becoming an XML error.
		UserSession userSession = getUserSession(user, request.getDeviceID(), externalRequest, locale);
		GoDriveDeviceVO device = null;
		// These fixed values are copied into the envelope on success: status 200 and no message.
		int status = 200;
		String message = null; 

		try {
			
			// The returned device is kept because its status code is the payload of the success
			// response.
			device = DeviceAPI.deactivateDevice(userSession, request.getDeviceID());
			
		}
		catch (NoDataFoundException e) {
			
			// This branch answers 500 with the device-not-found text, so clients tell it apart
			// from other failures only by the message.
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale, "error.device.not.found")
				)			
			);
			
			return deviceResponse;

		}		
		catch (Exception e) {
			
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")
				)			
			);
			
			return deviceResponse;

		}		

		try {

			// The envelope and its DeactivateDeviceResponseV1 payload come from the JAXB
			// ObjectFactory and are serialized by JAXBDeviceUtility.
			ObjectFactory objectFactory = new ObjectFactory();
			response = objectFactory.createResponse();
			response.setStatus(status);
			response.setMessage(message);
			DeactivateDeviceResponseV1 responseData = objectFactory.createDeactivateDeviceResponseV1();
			response.setResponseData(responseData);
			responseData.setDeviceStatus(device.getStatus().getCode());
			deviceResponse.setResponseXML(JAXBDeviceUtility.convertToString(response));
			// Success is set only after serialization has produced the XML string.
			deviceResponse.setSuccess(true);
			
		}
		catch (JAXBException e) {

			LOGGER.error("Unable to build deactivate device response", e);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(
				JAXBDeviceUtility.buildXMLResponse(
					500,
					DeviceClientMessages.getLocalizedString(locale, "error.internal")
				)
			);
						
		}

		return deviceResponse;
	}

	/**
	 * Returns a fixed false; the other processors in this package that are shown here return true.
	 */
	public boolean validateSyncAccess() {
		
		return false;
		
	}

}
