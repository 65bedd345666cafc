/*
 * Sends device logout requests to the inherited processRequest under the manager version category
 * and answers its version and type lookups from the request. The protocol and category versions
 * are taken from session items, with case-insensitive key matching. An absent or empty value
 * raises VersionNotFoundException carrying a localized message; for a category, the message names
 * that category. The processor type and controller are fixed to logout.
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

public class DeviceLogoutController extends AbstractProcessorController {
	protected ExternalDeviceResponse logoutDevice(ExternalDeviceRequest request)
			throws Exception {
		// Uses the same manager version category as login and manager requests, whereas the
		// download, upload and notification controllers use the client sync version.
		return processRequest(request, DeviceVersionParameter.MANAGERVERSION);
	}

	public String getProtocolVersion(Locale locale, ExternalDeviceRequest request)
			throws VersionNotFoundException {
		String version = null;
		// The first session key equal to the protocol version name, ignoring case, supplies the
		// value; any non-String key would fail the cast.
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

		// A null or empty category value is rejected just like a missing key.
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
		// Fixed regardless of any method parameter the request carries.
		return ProcessorType.LOGOUT;
	}

	public ProcessorController getProcessorController() {
		return ProcessorController.LOGOUT;
	}
}
