/*
 * Routes device download requests into the processing inherited from AbstractProcessorController,
 * keyed to the client sync version category, and answers lookups from that processing. Both the
 * protocol version and the category version come from the request's session items. Keys are
 * matched without regard to case, and a missing or empty value ends in a VersionNotFoundException
 * with a localized message. The processor type and controller are fixed to the download values,
 * whatever the request contains.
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

public class DeviceDownloadController extends AbstractProcessorController {
	protected ExternalDeviceDownloadResponse deviceDownload(
			ExternalDeviceRequest request) throws Exception {
		// The cast relies on the inherited processRequest returning an
		// ExternalDeviceDownloadResponse for this controller. Any other response type fails here
		// with a ClassCastException.
		return (ExternalDeviceDownloadResponse) processRequest(request,
				DeviceVersionParameter.CLIENTSYNCVERSION);
	}

	public String getProtocolVersion(Locale locale, ExternalDeviceRequest request)
			throws VersionNotFoundException {
		String version = null;
		// Keys are scanned rather than fetched directly, so "ProtocolVersion" and
		// "protocolversion" both match. The first match wins, and every key must be a String or
		// the cast throws.
		for (Object key : request.getSessionItems().keySet()) {
			if (((String) key)
					.equalsIgnoreCase(DeviceVersionParameter.PROTOCOLVERSION
							.getName())) {
				version = (String) request.getSessionItems().get(key);
				break;
			}
		}

		// A key that is present but holds a null or empty value is treated the same as an absent
		// key.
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

		if (StringUtilities.isEmpty(version)) {
			String description = DeviceClientMessages.getLocalizedString(
					locale, "error.protocol.category.version.missing");

			// The localized pattern receives the category name as its first argument, so the
			// message names the category that was missing.
			throw new VersionNotFoundException(MessageFormat.format(
					description, new Object[] { categoryType.getName() }));
		}
		return version;
	}

	public ProcessorType getProcessorType(Locale locale,
			ExternalDeviceRequest request) throws ProcessorTypeNotFoundException {
		// The request's method parameter is never consulted, so every request handled here is a
		// download.
		return ProcessorType.DOWNLOAD;
	}

	public ProcessorController getProcessorController() {
		return ProcessorController.DOWNLOAD;
	}
}
