package com.evtenia.commons.ssl;

/**
 * Key store formats. The constant name is the type name that java.security.KeyStore takes.
 */
public enum KeyStoreType {

	JKS, PKCS12, BCFKS;

	/**
	 * Parses a type name, in any case.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown name
	 */
	public static KeyStoreType parse(String name) {
		for (KeyStoreType type : values()) {
			// The name is trimmed before the case-blind match. A null name matches nothing and
			// ends in the exception.
			if (type.name().equalsIgnoreCase(name == null ? null : name.trim())) {
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid key store type: " + name);
	}
}
