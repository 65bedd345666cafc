/*
 * Handles device login requests by passing them to the inherited processRequest under the manager
 * version category. Unlike the session-based controllers, it reads both the protocol version and
 * the category version from the request parameters. Keys are matched without regard to case, and
 * an absent or empty value raises VersionNotFoundException with a localized message. The processor
 * type comes from the method parameter but falls back to login, so a login request never fails on
 * type.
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

public class DeviceLoginController extends AbstractProcessorController {
	protected ExternalDeviceResponse loginDevice(ExternalDeviceRequest request)
			throws Exception {
		return processRequest(request, DeviceVersionParameter.MANAGERVERSION);
	}

	public String getProtocolVersion(Locale locale, ExternalDeviceRequest request)
			throws VersionNotFoundException {
		String version = null;
		// Request parameters, not session items, are searched here. The first key equal to the
		// protocol version name, ignoring case, supplies the value.
		for (Object key : request.getParameters().keySet()) {
			if (((String) key)
					.equalsIgnoreCase(DeviceVersionParameter.PROTOCOLVERSION
							.getName())) {
				version = (String) request.getParameters().get(key);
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
		// Same case-insensitive scan over the parameters, using the requested category's name
		// instead of the protocol version name.
		for (Object key : request.getParameters().keySet()) {
			if (((String) key)
					.equalsIgnoreCase(categoryType.getName())) {
				version = (String) request.getParameters().get(key);
				break;
			}
		}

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
		// A request with no method parameter is taken as a plain login.
		if (!request.getParameters().containsKey(ATTR_METHOD)) {
			return ProcessorType.LOGIN;
		}
		ProcessorType type = ProcessorType.parse((String) request
				.getParameters().get(ATTR_METHOD));
		// A null from parse also falls back to LOGIN. Unlike the manager and upload controllers,
		// this method therefore never throws ProcessorTypeNotFoundException.
		if (type == null) {
			return ProcessorType.LOGIN;
		}
		return type;
	}

	public ProcessorController getProcessorController() {
		return ProcessorController.LOGIN;
	}
}
