/*
 * Contract for one device request handler: process turns a request into a response, and
 * validateSyncAccess answers a yes-or-no check.
 */
package com.evtenia.ga.core.godrive.device.processor;

import com.evtenia.ga.core.godrive.device.ExternalDeviceRequest;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;

import java.util.Locale;

public interface IDeviceProcessor {

	public ExternalDeviceResponse process(Locale locale,
			ExternalDeviceRequest request) throws Exception;

	public boolean validateSyncAccess();
}
