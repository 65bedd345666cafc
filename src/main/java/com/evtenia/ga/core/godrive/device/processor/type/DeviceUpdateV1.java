/*
 * Sets the sync folder of an existing device. The request XML is unmarshalled into a
 * DeviceUpdateRequestV1, and the device is fetched for the session's web user. Its folder is
 * replaced with the request's syncFolder and persisted through DeviceAPI.save, and a plain 200
 * Response with a localized confirmation is marshalled back. Failures end the call early with
 * success false: 510 for unparseable XML, 512 when the device is not found, and 500 for other
 * lookup errors, save errors or marshalling errors. Because lookup and save sit in separate try
 * blocks, a NoDataFoundException raised while saving ends as a 500, not a 512.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.DeviceUpdateRequestV1;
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

public class DeviceUpdateV1 extends AbstractDeviceProcessor implements
		IDeviceProcessor
{
	private static Logger LOGGER = LoggerFactory
			.getLogger(DeviceUpdateV1.class);

	@Override
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest deviceRequest) throws Exception
	{
		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();
		DeviceUpdateRequestV1 request = null;
		try
		{
			request = (DeviceUpdateRequestV1) inflate(deviceRequest
					.getRequestXML(), DeviceUpdateRequestV1.class);
		}
		catch (Exception ex)
		{
			LOGGER.error("Unable to parse request",ex);
			// The raw request body is logged next to the stack trace so the unparseable input can
			// be inspected.
			LOGGER.error("bad xml: {}",deviceRequest.getRequestXML());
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
		GoDriveDeviceVO vo = null;
		try
		{
			String deviceID = request.getDeviceID();
			// Every catch below returns, so the code after this block runs only when getDevice
			// completed without throwing.
			vo = getDevice(deviceID, webUserVO);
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
			// The device's folder is overwritten with the request's syncFolder and then saved. An
			// exception from either step is logged with the same pattern as a failed lookup and
			// answered with 500.
			vo.setFolder(request.getSyncFolder());
			DeviceAPI.save(vo);
		}
		catch (Exception ex)
		{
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
			// No response data is attached, unlike the status processor; the client gets only
			// status 200 and the localized confirmation text.
			Response _response = new ObjectFactory().createResponse();
			_response
					.setStatus(200);
			_response.setMessage(DeviceClientMessages.getLocalizedString(locale,
					"info.device.updated"));

			deviceResponse.setResponseXML(JAXBDeviceUtility
					.convertToString(_response));
			deviceResponse.setSuccess(true);
			return deviceResponse;
		}
		catch (JAXBException ex)
		{
			LOGGER.error("Unable to build generic response",ex);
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
		// Returns true, as the upload-stub processor does, while the status processor returns
		// false.
		return true;
	}
}
