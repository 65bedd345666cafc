package com.evtenia.ga.core.as4;

/**
 * The symmetric algorithms AS4 payloads are encrypted with (the content key is sent encrypted
 * with the partner's RSA key, RSA-OAEP). The P-Mode stores the constant name.
 */
public enum EncryptionAlgorithm {

	/**
	 * The P-Mode stores the constant name, so renaming a constant breaks stored P-Modes.
	 */
	AES128("http://www.w3.org/2009/xmlenc11#aes128-gcm"),
	AES256("http://www.w3.org/2009/xmlenc11#aes256-gcm"),
	TRIPLE_DES("http://www.w3.org/2001/04/xmlenc#tripledes-cbc");

	private final String uri;

	private EncryptionAlgorithm(String uri) {
		this.uri = uri;
	}

	/**
	 * The XML Encryption algorithm URI.
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * The algorithm of a stored name (or URI); AES128 for none.
	 */
	public static EncryptionAlgorithm parse(String value) {
		if (value == null || value.trim().isEmpty()) {
			return AES128;
		}
		String v = value.trim();
		for (EncryptionAlgorithm a : values()) {
			// A name matches ignoring case, such as "aes256", but a URI only matches exactly. An
			// unknown value throws rather than falling back to AES128.
			if (a.name().equalsIgnoreCase(v) || a.uri.equals(v)) {
				return a;
			}
		}
		throw new IllegalArgumentException("Unknown AS4 encryption algorithm: " + value);
	}
}
