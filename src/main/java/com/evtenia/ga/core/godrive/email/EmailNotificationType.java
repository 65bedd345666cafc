package com.evtenia.ga.core.godrive.email;

import com.evtenia.ga.core.godrive.GoDriveSystemMessages;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The GoDrive events a user can subscribe to. Each number is a distinct power of two, so a
 * subscription packs into one int bit mask; the code is stored with queued notifications.
 */
public enum EmailNotificationType {
	/**
	 * Each number must be a new power of two, or two types would share a bit in the mask. For
	 * example, download plus delete is 2 + 4 = 6.
	 */
	UPLOAD("U", "1"),
	DOWNLOAD("D", "2"),
	DELETE("X", "4"),
	COMMENT("C", "8");

	/**
	 * Covers the bits of all numbers (8 is bit 3).
	 */
	private static final int MAX_BITS = 4;

	private String code = null;
	private String number = null;

	private EmailNotificationType(String code, String number) {
		this.code = code;
		this.number = number;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the bit of this type, as a decimal string
	 */
	public String getNumber() {
		return number;
	}

	public String getLabel(Locale locale) {
		return ResourceBundle.getBundle(GoDriveSystemMessages.MESSAGE_FILE, locale)
				.getString("emailNotificationType." + name().toLowerCase());
	}

	public static int getMaxBits() {
		return MAX_BITS;
	}

	/**
	 * @throws IllegalArgumentException if no type has the code
	 */
	public static EmailNotificationType parseCode(String code) {
		// A null or unknown code matches nothing and throws IllegalArgumentException.
		for (EmailNotificationType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown email notification type: " + code);
	}
}
