package com.evtenia.ga.core.sms;

import com.evtenia.commons.StringUtilities;

/**
 * The kinds of SMS provider the sms.provider setting can name: a built-in gateway by its code, or
 * an SMS add-on by its UUID (any value that is not a built-in code).
 */
public enum SMSProviders {

	CLICKATELL("clickatell"),
	PLIVO("plivo"),
	TWILIO("twilio"),
	ADD_ON("addon");

	private final String code;

	private SMSProviders(String code) {
		this.code = code;
	}

	/**
	 * The value stored in sms.provider for a built-in provider; also the suffix of its "option."
	 * label key.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * The built-in provider whose code matches (ignoring case); any other non-empty value is the
	 * UUID of an add-on. No value at all gives CLICKATELL, the provider new settings start with.
	 */
	public static SMSProviders parse(String provider) {
		if (StringUtilities.isEmpty(provider)) {
			return CLICKATELL;
		}
		// Trimmed first, so " plivo " still selects PLIVO.
		String value = provider.trim();
		for (SMSProviders p : values()) {
			// ADD_ON is skipped, so the value "addon" is not a built-in code and is treated like
			// any add-on UUID.
			if (p != ADD_ON && p.code.equalsIgnoreCase(value)) {
				return p;
			}
		}
		return ADD_ON;
	}
}
