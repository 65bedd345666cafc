/*
 * Looks up client-facing text for a locale in the DeviceClientMessages resource bundle.
 */
package com.evtenia.ga.core.godrive.device;

import java.util.Locale;
import java.util.ResourceBundle;

public class DeviceClientMessages {

	public static final String MESSAGE_FILE = "com.evtenia.ga.godrive.device.DeviceClientMessages";
	
	public static String getLocalizedString(Locale locale, String key) {
		return ResourceBundle.getBundle(MESSAGE_FILE, locale).getString(key);
	}
	
	/**
	 * Builds the key from the status code; for example, ACTIVATED gives label.devicestatus.A.
	 */
	public static String getDeviceStatusLabel(Locale locale, DeviceClientStatus status) {
		return getLocalizedString(locale, "label.devicestatus." + status.getCode());
	}
	
}
