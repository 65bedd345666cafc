package com.evtenia.ga.core.godrive.email;

import com.evtenia.ga.core.godrive.GoDriveSystemMessages;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * How often queued GoDrive email notifications are sent: as they happen, or once or twice a day
 * at the configured times. The code is the stored setting.
 */
public enum EmailNotificationInterval {
	/**
	 * The codes are what the settings store. Changing one leaves stored settings unparseable.
	 */
	REAL_TIME("R"),
	ONCE_DAILY("O"),
	TWICE_DAILY("T");

	private String code = null;

	private EmailNotificationInterval(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public String getLabel(Locale locale) {
		// The key is the constant's name in lower case, for example
		// "emailNotificationInterval.twice_daily". Renaming a constant needs a matching bundle
		// entry.
		return ResourceBundle.getBundle(GoDriveSystemMessages.MESSAGE_FILE, locale)
				.getString("emailNotificationInterval." + name().toLowerCase());
	}

	/**
	 * @throws IllegalArgumentException if no interval has the code
	 */
	public static EmailNotificationInterval parse(String code) {
		// A null or unknown code matches nothing and throws IllegalArgumentException.
		for (EmailNotificationInterval interval : values()) {
			if (interval.code.equals(code)) {
				return interval;
			}
		}
		throw new IllegalArgumentException("Unknown email notification interval: " + code);
	}
}
