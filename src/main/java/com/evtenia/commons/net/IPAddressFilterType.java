package com.evtenia.commons.net;

/**
 * What an IP address filter does with the addresses it lists: allow only them, or deny them.
 * The code is the stored form.
 */
public enum IPAddressFilterType {

	ALLOW('A'), DENY('D');

	private final char code;

	private IPAddressFilterType(char code) {
		this.code = code;
	}

	public char getCode() {
		return code;
	}

	/**
	 * @throws IllegalArgumentException
	 *             for an unknown code
	 */
	public static IPAddressFilterType parse(String code) {
		// A null code or one longer than one character falls through to the exception, so "AD" is
		// not read as ALLOW.
		if (code != null && code.length() == 1) {
			for (IPAddressFilterType type : values()) {
				if (type.code == code.charAt(0)) {
					return type;
				}
			}
		}
		throw new IllegalArgumentException("Invalid IP address filter type: " + code);
	}
}
