/*
 * Lists the ways a one-time password can be sent, pairing each with a short code and a message key
 * that is resolved per locale.
 */
package com.evtenia.dpa.security;

import java.util.Locale;

public enum OneTimePasswordNotificationOptions {
	EMAIL("E", "option.gotp.email"), SMS("S", "option.gotp.sms");
	
	private String code = null;
	private String label = null;
	
	private OneTimePasswordNotificationOptions(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getLabel(Locale locale) {
		return LoginMessages.getUIString(label, locale);
	}
	
	/**
	 * Matches ignoring case, so "e" yields EMAIL; a null or unknown code ends in
	 * IllegalArgumentException.
	 */
	public static OneTimePasswordNotificationOptions parse(String code) {
		for (OneTimePasswordNotificationOptions value : values()) {
			if (value.getCode().equalsIgnoreCase(code)) {
				return value;
			}
		}
		throw new IllegalArgumentException("Invalid one time password notification option code: " + code);
	}
}
