package com.evtenia.commons.crypto;

/**
 * How a stored password is hashed. The code is what the user tables store; NOT_SPECIFIED means
 * the password is not hashed.
 */
public enum PasswordHashAlgorithm {

	/**
	 * The codes are stored in the user tables, so existing ones must keep their values.
	 */
	NOT_SPECIFIED(0), UNIX(1), PBKDF2(2);

	private final int code;

	private PasswordHashAlgorithm(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * @throws IllegalArgumentException
	 *             for an unknown code
	 */
	public static PasswordHashAlgorithm parse(int code) {
		// A code that is not listed ends in the exception.
		for (PasswordHashAlgorithm algorithm : values()) {
			if (algorithm.code == code) {
				return algorithm;
			}
		}
		throw new IllegalArgumentException("Invalid password hash algorithm code: " + code);
	}

	/**
	 * Parses an algorithm name, in any case.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown name
	 */
	public static PasswordHashAlgorithm parse(String name) {
		for (PasswordHashAlgorithm algorithm : values()) {
			// Surrounding spaces are ignored. A null name matches nothing and ends in the
			// exception.
			if (algorithm.name().equalsIgnoreCase(name == null ? null : name.trim())) {
				return algorithm;
			}
		}
		throw new IllegalArgumentException("Invalid password hash algorithm: " + name);
	}
}
