package com.evtenia.ga.core.as4;

/**
 * The RSA signature algorithms AS4 messages are signed with. The P-Mode stores getAs4Code(),
 * the XML Signature algorithm URI; the matching digest algorithm is used for the references.
 */
public enum SignatureAlgorithm {

	/**
	 * Each signature method is paired with the digest of the same strength. For example, SHA256
	 * signs with rsa-sha256 and digests with xmlenc#sha256.
	 */
	SHA1("http://www.w3.org/2000/09/xmldsig#rsa-sha1", "http://www.w3.org/2000/09/xmldsig#sha1", "RSA-SHA1"),
	SHA224("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224", "http://www.w3.org/2001/04/xmldsig-more#sha224", "RSA-SHA224"),
	SHA256("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "http://www.w3.org/2001/04/xmlenc#sha256", "RSA-SHA256"),
	SHA384("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "http://www.w3.org/2001/04/xmldsig-more#sha384", "RSA-SHA384"),
	SHA512("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "http://www.w3.org/2001/04/xmlenc#sha512", "RSA-SHA512");

	private final String as4Code;
	private final String digestAlgorithm;
	private final String label;

	private SignatureAlgorithm(String as4Code, String digestAlgorithm, String label) {
		this.as4Code = as4Code;
		this.digestAlgorithm = digestAlgorithm;
		this.label = label;
	}

	/**
	 * The XML Signature method URI, as stored in the P-Mode.
	 */
	public String getAs4Code() {
		return as4Code;
	}

	/**
	 * The digest method URI used with this signature algorithm.
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The algorithm of a stored code (the URI, the constant name or the label, ignoring case);
	 * SHA256 for none.
	 */
	public static SignatureAlgorithm parse(String code) {
		if (code == null || code.trim().isEmpty()) {
			return SHA256;
		}
		String c = code.trim();
		for (SignatureAlgorithm a : values()) {
			// The URI matches only exactly, while the name and the label ignore case. So "sha384",
			// "RSA-SHA384" and the rsa-sha384 URI all give SHA384. Only null or blank falls back
			// to SHA256; any other unknown code throws.
			if (a.as4Code.equals(c) || a.name().equalsIgnoreCase(c) || a.label.equalsIgnoreCase(c)) {
				return a;
			}
		}
		throw new IllegalArgumentException("Unknown AS4 signature algorithm: " + code);
	}
}
