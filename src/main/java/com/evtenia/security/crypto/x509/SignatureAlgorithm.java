package com.evtenia.security.crypto.x509;

/**
 * Certificate signature algorithms, by their JCA names.
 */
public enum SignatureAlgorithm {
	/**
	 * Only these names are recognised. A certificate signed with any other algorithm, such as
	 * ECDSA, parses to null.
	 */
	SHA1_WITH_DSA("SHA1withDSA"),
	SHA1_WITH_RSA("SHA1withRSA"),
	SHA224_WITH_RSA("SHA224withRSA"),
	SHA256_WITH_RSA("SHA256withRSA"),
	SHA384_WITH_RSA("SHA384withRSA"),
	SHA512_WITH_RSA("SHA512withRSA"),
	MD2_WITH_RSA("MD2withRSA"),
	MD5_WITH_RSA("MD5withRSA"),
	RIPEMD128_WITH_RSA("RIPEMD128withRSA"),
	RIPEMD_160_WITH_RSA("RIPEMD160withRSA"),
	RIPEMD_256_WITH_RSA("RIPEMD256withRSA");

	private final String value;

	/**
	 * The value must be a name JcaContentSignerBuilder accepts, because certificates are signed
	 * with it directly.
	 */
	private SignatureAlgorithm(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * @return the JCA name, as the forms' options and parse take it
	 */
	@Override
	public String toString() {
		return value;
	}

	/**
	 * @return the algorithm with the JCA name (ignoring case), or null
	 */
	public static SignatureAlgorithm parse(String value) {
		for (SignatureAlgorithm algorithm : values()) {
			if (algorithm.value.equalsIgnoreCase(value)) {
				return algorithm;
			}
		}
		return null;
	}
}
