package com.evtenia.commons.crypto;

/**
 * Public key algorithms. The code is the stored form; the display types are the SSH names of
 * the algorithm.
 */
public enum AsymmetricKeyType {

	/**
	 * The codes are the stored form. RSA matches both "ssh-rsa" and names such as "rsa-sha2-256";
	 * ECDSA matches names such as "ecdsa-sha2-nistp256".
	 */
	RSA("R", "ssh-rsa", "rsa-sha2-"), DSA("D", "ssh-dss"), ECDSA("E", "ecdsa-sha2-");

	private final String code;
	private final String[] displayTypes;

	private AsymmetricKeyType(String code, String... displayTypes) {
		this.code = code;
		this.displayTypes = displayTypes;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Parses a name such as "RSA", in any case.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown name
	 */
	public static AsymmetricKeyType parse(String name) {
		for (AsymmetricKeyType type : values()) {
			// A null name matches nothing and so throws.
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid key type: " + name);
	}

	/**
	 * @throws IllegalArgumentException
	 *             for an unknown code
	 */
	public static AsymmetricKeyType parseByCode(String code) {
		for (AsymmetricKeyType type : values()) {
			// A null code matches nothing and so throws.
			if (type.code.equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid key type code: " + code);
	}

	/**
	 * Parses an SSH algorithm name such as "ssh-rsa" or "ecdsa-sha2-nistp256".
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown name
	 */
	public static AsymmetricKeyType parseByDisplayType(String displayType) {
		if (displayType != null) {
			for (AsymmetricKeyType type : values()) {
				for (String prefix : type.displayTypes) {
					// Names are matched by prefix. The first match in declaration order wins.
					if (displayType.startsWith(prefix)) {
						return type;
					}
				}
			}
		}
		throw new IllegalArgumentException("Invalid key algorithm: " + displayType);
	}
}
