/*
 * Sends device settings requests to the inherited processRequest under the client settings version
 * category and answers its lookups from the request. Protocol and category versions are read from
 * session items by case-insensitive key, and an absent or empty value raises
 * VersionNotFoundException with a localized message. The processor type and controller are fixed
 * to settings. Unlike the entry points of the other processor controllers, getSettings is public.
 */
package com.evtenia.ga.core.godrive.device;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.godrive.device.exception.ProcessorTypeNotFoundException;
import com.evtenia.ga.core.godrive.device.exception.VersionNotFoundException;
import com.evtenia.ga.core.godrive.device.processor.ProcessorController;
import com.evtenia.ga.core.godrive.device.processor.ProcessorType;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionParameter;

import java.text.MessageFormat;
import java.util.Locale;

public class DeviceSettingsController extends AbstractProcessorController {
	public ExternalDeviceResponse getSettings(ExternalDeviceRequest request)
			throws Exception {
		// This is the only controller shown that keys its processing to CLIENTSETTINGSVERSION.
		return processRequest(request,
				DeviceVersionParameter.CLIENTSETTINGSVERSION);
	}

	public String getProtocolVersion(Locale locale, ExternalDeviceRequest request)
			throws VersionNotFoundException {
		String version = null;
		// The first session key equal to the protocol version name, ignoring case, supplies the
		// value.
		for (Object key : request.getSessionItems().keySet()) {
			if (((String) key)
					.equalsIgnoreCase(DeviceVersionParameter.PROTOCOLVERSION
							.getName())) {
				version = (String) request.getSessionItems().get(key);
				break;
			}
		}

		if (StringUtilities.isEmpty(version)) {
			throw new VersionNotFoundException(
					DeviceClientMessages.getLocalizedString(locale,
							"error.protocol.version.missing"));
		}

		return version;
	}

	public String getProcessorVersion(Locale locale,
			ExternalDeviceRequest request, DeviceVersionParameter categoryType)
			throws VersionNotFoundException {
		String version = null;
		for (Object key : request.getSessionItems().keySet()) {
			if (((String) key)
					.equalsIgnoreCase(categoryType.getName())) {
				version = (String) request.getSessionItems().get(key);
				break;
			}
		}

		// A null or empty value is rejected just like a missing key, and the error message names
		// the category.
		if (StringUtilities.isEmpty(version)) {
			String description = DeviceClientMessages.getLocalizedString(
					locale, "error.protocol.category.version.missing");

			throw new VersionNotFoundException(MessageFormat.format(
					description, new Object[] { categoryType.getName() }));
		}
		return version;
	}

	public ProcessorType getProcessorType(Locale locale,
			ExternalDeviceRequest request) throws ProcessorTypeNotFoundException {
		// The request is not inspected; every call yields SETTINGS.
		return ProcessorType.SETTINGS;
	}

	public ProcessorController getProcessorController() {
		return ProcessorController.SETTINGS;
	}
}
