/*
 * Dispatches device management requests through the inherited processRequest under the manager
 * version category. Versions come from session items matched by key without regard to case, and a
 * missing or empty value fails with VersionNotFoundException. The processor type is strict: the
 * method parameter must be present and must parse to a known ProcessorType. Otherwise a
 * ProcessorTypeNotFoundException is thrown whose localized message names either the missing
 * parameter or the rejected method value.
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

public class DeviceManagerController extends AbstractProcessorController {
	protected ExternalDeviceResponse manageDevice(ExternalDeviceRequest request)
			throws Exception {
		return processRequest(request, DeviceVersionParameter.MANAGERVERSION);
	}

	public String getProtocolVersion(Locale locale, ExternalDeviceRequest request)
			throws VersionNotFoundException {
		String version = null;
		// The scan over session keys makes the match case-insensitive; the first matching key
		// wins.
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

		// The localized pattern takes the category name as its first argument.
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
		// This parameter lookup is an exact containsKey, unlike the case-insensitive version
		// lookups, so a differently cased method key counts as missing.
		if (!request.getParameters().containsKey(ATTR_METHOD)) {
			String description = DeviceClientMessages.getLocalizedString(
					locale, "error.parm.missing");

			// The "error.parm.missing" pattern receives the parameter name ATTR_METHOD as its
			// first argument.
			throw new ProcessorTypeNotFoundException(MessageFormat.format(
					description, new Object[] { ATTR_METHOD }));
		}

		String methodName = (String) request.getParameters().get(ATTR_METHOD);
		ProcessorType processorType = ProcessorType.parse(methodName);
		// A null from parse is treated as an unknown method. The raw method string goes into the
		// message, so the caller sees exactly what was sent.
		if (processorType == null) {
			String description = DeviceClientMessages.getLocalizedString(
					locale, "error.processor.type.notfound");
			throw new ProcessorTypeNotFoundException(MessageFormat.format(
					description, new Object[] { methodName }));
		}
		return processorType;
	}

	public ProcessorController getProcessorController() {
		return ProcessorController.MANAGER;
	}
}
