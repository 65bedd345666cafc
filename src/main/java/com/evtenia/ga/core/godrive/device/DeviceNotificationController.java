package com.evtenia.ga.core.godrive.device;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.godrive.device.exception.ProcessorTypeNotFoundException;
import com.evtenia.ga.core.godrive.device.exception.VersionNotFoundException;
import com.evtenia.ga.core.godrive.device.processor.ProcessorController;
import com.evtenia.ga.core.godrive.device.processor.ProcessorType;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionParameter;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Notification controller; it uses the client sync version category from session items.
 */
public class DeviceNotificationController extends AbstractProcessorController {
	protected ExternalDeviceResponse deviceNotification(
			ExternalDeviceRequest request) throws Exception {
		return processRequest(request, DeviceVersionParameter.CLIENTSYNCVERSION);
	}

	public String getProtocolVersion(Locale locale, ExternalDeviceRequest request)
			throws VersionNotFoundException {
		String version = null;
		// Keys are compared case-insensitively; the first match is taken.
		for (Object key : request.getSessionItems().keySet()) {
			if (((String) key)
					.equalsIgnoreCase(DeviceVersionParameter.PROTOCOLVERSION
							.getName())) {
				version = (String) request.getSessionItems().get(key);
				break;
			}
		}

		// An empty or null protocol version is treated as missing.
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
		// The category name is matched ignoring case against session keys.
		for (Object key : request.getSessionItems().keySet()) {
			if (((String) key)
					.equalsIgnoreCase(categoryType.getName())) {
				version = (String) request.getSessionItems().get(key);
				break;
			}
		}

		if (StringUtilities.isEmpty(version)) {
			String description = DeviceClientMessages.getLocalizedString(
					locale, "error.protocol.category.version.missing");

			// The category name is substituted into the localized message.
			throw new VersionNotFoundException(MessageFormat.format(
					description, new Object[] { categoryType.getName() }));
		}
		return version;
	}

	public ProcessorType getProcessorType(Locale locale,
			ExternalDeviceRequest request) throws ProcessorTypeNotFoundException {
		// Always NOTIFICATION, and the request is not inspected.
		return ProcessorType.NOTIFICATION;
	}

	public ProcessorController getProcessorController() {
		return ProcessorController.NOTIFICATION;
	}
}
