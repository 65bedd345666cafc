/*
 * Handles device upload requests, typed as ExternalDeviceUploadRequest, through the inherited
 * processRequest under the client sync version category. Protocol and category versions come from
 * session items matched by key without regard to case, and an absent or empty value raises
 * VersionNotFoundException. As in the manager controller, the processor type must come from a
 * present method parameter that parses to a known ProcessorType. Otherwise a
 * ProcessorTypeNotFoundException is thrown whose localized message names the missing parameter or
 * the rejected method value.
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

public class DeviceUploadController extends AbstractProcessorController {
	protected ExternalDeviceResponse deviceUpload(ExternalDeviceUploadRequest request)
			throws Exception {
		// Uses the same client sync version category as the download and notification controllers.
		return processRequest(request, DeviceVersionParameter.CLIENTSYNCVERSION);
	}

	public String getProtocolVersion(Locale locale, ExternalDeviceRequest request)
			throws VersionNotFoundException {
		String version = null;
		// The first session key equal to the protocol version name, ignoring case, supplies the
		// value; non-String keys would fail the cast.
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
		// The key check is exact, so a method parameter with different casing is reported as
		// missing.
		if (!request.getParameters().containsKey(ATTR_METHOD)) {
			String description = DeviceClientMessages.getLocalizedString(
					locale, "error.parm.missing");

			throw new ProcessorTypeNotFoundException(MessageFormat.format(
					description, new Object[] { ATTR_METHOD }));
		}

		String methodName = (String) request.getParameters()
				.get(ATTR_METHOD);
		ProcessorType processorType = ProcessorType.parse(methodName);
		// A null from parse is reported with the raw method string, so an unrecognized value such
		// as a misspelt method name appears in the message.
		if (processorType == null) {
			String description = DeviceClientMessages.getLocalizedString(
					locale, "error.processor.type.notfound");
			throw new ProcessorTypeNotFoundException(MessageFormat.format(
					description, new Object[] { methodName }));
		}
		return processorType;
	}

	public ProcessorController getProcessorController() {
		return ProcessorController.UPLOAD;
	}
}
