package com.evtenia.ga.core.sms;

import com.evtenia.dpa.DPASettings;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the SMS package, from the bundle com.evtenia.ga.core.sms.SMSMessages. Each call names
 * an English default that is used while the bundle (or the key) is not there.
 */
public final class SMSMessages {

	private static final String BUNDLE = "com.evtenia.ga.core.sms.SMSMessages";

	private SMSMessages() {
	}

	/**
	 * The text for the key in the locale, filled with the arguments (MessageFormat).
	 */
	public static String format(Locale locale, String key, String defaultPattern, Object... args) {
		String pattern = defaultPattern;
		try {
			// A null locale uses the JVM default. A missing bundle or key keeps the built-in
			// pattern.
			pattern = ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale).getString(key);
		} catch (MissingResourceException e) {
			// the built-in text is used
		}
		// Both bundle texts and built-in patterns go through MessageFormat, so a literal single
		// quote must be written as two.
		return MessageFormat.format(pattern, args);
	}

	/**
	 * As format, in the locale of the system log.
	 */
	public static String system(String key, String defaultPattern, Object... args) {
		Locale locale = null;
		// With no settings loaded, the locale stays null and format uses the JVM default.
		DPASettings settings = DPASettings.getCurrentSettings();
		if (settings != null) {
			locale = settings.getSystemLogLocale();
		}
		return format(locale, key, defaultPattern, args);
	}
}
