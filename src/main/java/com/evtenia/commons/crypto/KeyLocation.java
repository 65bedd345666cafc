package com.evtenia.commons.crypto;

/**
 * Where a key or certificate is kept: in a key store file or in a key vault. The code is the
 * stored form, the name the form used in settings and commands, the label the form shown.
 */
public enum KeyLocation {

	/**
	 * The codes are the stored form, so changing one leaves existing records unreadable. Names are
	 * matched without regard to case.
	 */
	FILE("F", "file", "File"), KEY_VAULT("K", "keyVault", "Key Vault");

	private final String code;
	private final String name;
	private final String label;

	private KeyLocation(String code, String name, String label) {
		this.code = code;
		this.name = name;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the text shown for the location.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @throws IllegalArgumentException
	 *             for an unknown code
	 */
	public static KeyLocation parseByCode(String code) {
		for (KeyLocation location : values()) {
			// The match is exact and case sensitive. A null code matches nothing and ends in the
			// exception.
			if (location.code.equals(code)) {
				return location;
			}
		}
		throw new IllegalArgumentException("Invalid key location code: " + code);
	}

	/**
	 * Parses a name, in any case.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown name
	 */
	public static KeyLocation parseByName(String name) {
		for (KeyLocation location : values()) {
			// A null name matches nothing and ends in the exception.
			if (location.name.equalsIgnoreCase(name)) {
				return location;
			}
		}
		throw new IllegalArgumentException("Invalid key location: " + name);
	}
}
