package com.evtenia.security.crypto.x509;

/**
 * The key algorithms of certificates, with the code they are stored under.
 */
public enum CertificateAlgorithm {
	RSA("RSA"),
	DSA("DSA"),
	EC("EC");

	private final String code;

	private CertificateAlgorithm(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return the algorithm with the code (ignoring case), or null
	 */
	public static CertificateAlgorithm parseByCode(String code) {
		for (CertificateAlgorithm algorithm : values()) {
			// A null code matches nothing and gives null, since equalsIgnoreCase(null) is false.
			if (algorithm.code.equalsIgnoreCase(code)) {
				return algorithm;
			}
		}
		return null;
	}
}
