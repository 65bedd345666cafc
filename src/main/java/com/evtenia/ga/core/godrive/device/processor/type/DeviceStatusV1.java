/*
 * Answers a device's status query. The request XML is unmarshalled into a DeviceStatusRequestV1,
 * and the device is looked up for the session's web user. Its status is then mapped to a localized
 * message, and a Response carrying status 200, that message and the status code is marshalled
 * back. Each failing stage returns early with success false and an error XML built by
 * buildXMLResponse: 510 for unparseable input, 512 when the lookup raises NoDataFoundException,
 * and 500 for any other lookup or marshalling failure. The locale only picks the language of
 * client text; log text comes from the English system messages.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.DeviceStatusRequestV1;
import com.evtenia.ga.core.godrive.device.jaxb.DeviceStatusResponseV1;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.text.MessageFormat;
import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceStatusV1 extends AbstractDeviceProcessor implements
		IDeviceProcessor
{
	private static Logger LOGGER = LoggerFactory
			.getLogger(DeviceStatusV1.class);

	@Override
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest deviceRequest) throws Exception
	{
		// Built up front so every return path, early or not, hands back the same object with both
		// success and responseXML set.
		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
		String message = null;
		GoDriveDeviceVO vo = null;

		DeviceStatusRequestV1 request = null;
		try
		{
			// Any exception from inflate, not only a JAXB one, is treated as a malformed request
			// and answered with 510 before the session is read.
			request = (DeviceStatusRequestV1) inflate(
					deviceRequest.getRequestXML(), DeviceStatusRequestV1.class);
		}
		catch (Exception ex)
		{
			LOGGER.error("Unable to parse request",ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							510,
							DeviceClientMessages.getLocalizedString(locale,
									"error.invalid.request")));
			return deviceResponse;
		}

		WebUserVO webUserVO = (WebUserVO) deviceRequest.getSessionItems().get(
				"webUserVO");
		String _trace = null;
		try
		{
			String deviceID = request.getDeviceID();
			vo = getDevice(deviceID, webUserVO);
			// Switching on a null enum throws NullPointerException, which the generic catch below
			// turns into a 500. A status outside these six cases leaves message null, so the 200
			// response goes out without text.
			switch (vo.getStatus())
			{
				case ACTIVATED:
					message = DeviceClientMessages.getLocalizedString(locale,
							"info.status.activated");
					break;
				case APPROVALDENIED:
					message = DeviceClientMessages.getLocalizedString(locale,
							"info.status.denied");
					break;
				case APPROVALREQUIRED:
					message = DeviceClientMessages.getLocalizedString(locale,
							"info.status.approval");
					break;
				case DEACTIVATED:
					message = DeviceClientMessages.getLocalizedString(locale,
							"info.status.deactivated");
					break;
				case PENDINGDEACTIVATION:
					message = DeviceClientMessages.getLocalizedString(locale,
							"info.status.pend.inactive");
					break;
				case PINREQUIRED:
					message = DeviceClientMessages.getLocalizedString(locale,
							"info.status.pin.required");
					break;
			}
		}
		catch (NoDataFoundException ex)
		{
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							512,
							DeviceClientMessages.getLocalizedString(locale,
									"error.device.not.found")));
			return deviceResponse;
		}
		catch (Exception ex)
		{
			// The system message pattern gets the device id as argument 0 and the user name as
			// argument 1, and is logged in English whatever the caller's locale.
			_trace = MessageFormat.format(DeviceSystemMessages
					.getEnglishString("sys.error.unknown"), request
					.getDeviceID(), webUserVO.getName());
			LOGGER.error(_trace,ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							500,
							DeviceClientMessages.getLocalizedString(locale,
									"error.internal")));
			return deviceResponse;
		}

		try
		{
			ObjectFactory factory = new ObjectFactory();
			Response _response = factory.createResponse();
			_response
					.setStatus(200);
			_response.setMessage(message);
			DeviceStatusResponseV1 statusResp = factory
					.createDeviceStatusResponseV1();
			_response.setResponseData(statusResp);
			// The code from getCode travels in the response data alongside the localized text set
			// above.
			statusResp.setDeviceStatus(vo.getStatus().getCode());

			deviceResponse.setResponseXML(JAXBDeviceUtility
					.convertToString(_response));
			deviceResponse.setSuccess(true);
			return deviceResponse;
		}
		catch (JAXBException ex)
		{
			LOGGER.error("Unable to build device status response",ex);
			deviceResponse.setSuccess(false);
			deviceResponse.setResponseXML(JAXBDeviceUtility
					.buildXMLResponse(
							500,
							DeviceClientMessages.getLocalizedString(locale,
									"error.internal")));
			return deviceResponse;
		}
	}

	@Override
	public boolean validateSyncAccess()
	{
		// Returns false, whereas the update and upload-stub processors return true.
		return false;
	}
}
