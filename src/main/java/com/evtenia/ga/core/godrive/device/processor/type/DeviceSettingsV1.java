/*
 * Answers a device's settings request with status 200 and a SettingsResponseV1 whose session
 * timeout comes from the GoDriveSettings singleton. It reads nothing from the request, makes no
 * device or user checks, and its validateSyncAccess answers false.
 */
package com.evtenia.ga.core.godrive.device.processor.type;

import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.jaxb.SettingsResponseV1;
import com.evtenia.ga.core.godrive.device.processor.IDeviceProcessor;

import java.util.Locale;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceSettingsV1 implements IDeviceProcessor {
	private static Logger LOGGER = LoggerFactory
			.getLogger(DeviceSettingsV1.class);

	@Override
	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest request) throws Exception {
		ExternalDeviceResponse deviceResponse = new ExternalDeviceResponse();

		try {
			ObjectFactory objectFactory = new ObjectFactory();

			Response deviceResponseXML = objectFactory.createResponse();
			deviceResponseXML.setStatus(200);

			// Settings
			SettingsResponseV1 settings = objectFactory
					.createSettingsResponseV1();
			deviceResponseXML.setResponseData(settings);

			// This must be set before convertToString, which serializes the document at the next
			// step.
			settings.setSessionTimeout(GoDriveSettings.getInstance()
					.getDeviceSessionTimeout());

			deviceResponse.setResponseXML(JAXBDeviceUtility.convertToString(
					deviceResponseXML));

			deviceResponse.setSuccess(Boolean.TRUE);
			return deviceResponse;

		} catch (JAXBException jaxEx) {
			// Unlike the other processors, this one does not turn a marshalling failure into a 500
			// XML answer; it wraps the failure and throws it to the caller.
			throw new Exception("Unable to return device settings", jaxEx);
		}

	}

	@Override
	public boolean validateSyncAccess() {
		return false;
	}
}
