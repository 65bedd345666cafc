package com.evtenia.ga.projects.tasks.as;

import org.bouncycastle.mail.smime.SMIMESignedGenerator;

/**
 * Digest algorithms for signing AS messages and computing their MIC. Each has its AS2 code
 * ("sha256"), the micalg name of RFC 5751 ("sha-256"), the S/MIME digest identifier (OID), the
 * JCA digest name, the AS4 (XML signature) algorithm URI and a display label.
 */
public enum SignatureAlgorithm
{
	SHA1("sha1", "sha-1", SMIMESignedGenerator.DIGEST_SHA1, "SHA-1", "http://www.w3.org/2000/09/xmldsig#rsa-sha1", "SHA-1"),
	SHA224("sha224", "sha-224", SMIMESignedGenerator.DIGEST_SHA224, "SHA-224", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224", "SHA-224"),
	SHA256("sha256", "sha-256", SMIMESignedGenerator.DIGEST_SHA256, "SHA-256", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "SHA-256"),
	SHA384("sha384", "sha-384", SMIMESignedGenerator.DIGEST_SHA384, "SHA-384", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", "SHA-384"),
	SHA512("sha512", "sha-512", SMIMESignedGenerator.DIGEST_SHA512, "SHA-512", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "SHA-512"),
	MD5("md5", "md5", SMIMESignedGenerator.DIGEST_MD5, "MD5", "http://www.w3.org/2001/04/xmldsig-more#rsa-md5", "MD5");

	private final String code;
	private final String rfc5751Code;
	private final String apiCode;
	/**
	 * ASMdnWorker drops the hyphen to build the JCA signature name, so "SHA-256" becomes
	 * "SHA256withRSA".
	 */
	private final String digestName;
	private final String as4Code;
	private final String label;

	private SignatureAlgorithm(String code, String rfc5751Code, String apiCode, String digestName, String as4Code, String label)
	{
		this.code = code;
		this.rfc5751Code = rfc5751Code;
		this.apiCode = apiCode;
		this.digestName = digestName;
		this.as4Code = as4Code;
		this.label = label;
	}

	/**
	 * The AS2 (RFC 3851) micalg name, for example "sha256".
	 */
	public String getCode()
	{
		return code;
	}

	/**
	 * The RFC 5751 micalg name, for example "sha-256".
	 */
	public String getRfc5751Code()
	{
		return rfc5751Code;
	}

	/**
	 * The micalg name in the given format; RFC 3851 names when the format is null.
	 */
	public String getMicAlgorithm(SignatureAlgorithmFormat format)
	{
		// Only rfc5751 picks the hyphenated name. SHA256 gives "sha-256" for rfc5751 and "sha256"
		// for rfc3851 or null.
		return format == SignatureAlgorithmFormat.rfc5751 ? rfc5751Code : code;
	}

	/**
	 * The S/MIME digest identifier (an OID).
	 */
	public String getApiCode()
	{
		return apiCode;
	}

	/**
	 * The JCA message digest name, for example "SHA-256".
	 */
	public String getDigestName()
	{
		return digestName;
	}

	/**
	 * The XML signature algorithm URI used by AS4.
	 */
	public String getAs4Code()
	{
		return as4Code;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Matches any of the names (AS2 code, RFC 5751 code, OID, AS4 URI, label, constant name),
	 * ignoring case; null or empty gives null.
	 *
	 * @throws IllegalArgumentException for any other value.
	 */
	public static SignatureAlgorithm parse(String value)
	{
		if (value == null || value.trim().isEmpty())
		{
			return null;
		}
		// Trimmed first, so " SHA256 " still matches by constant name.
		String v = value.trim();
		for (SignatureAlgorithm a : values())
		{
			// Only the OID is compared with case. The first constant in declaration order that
			// matches wins.
			if (a.code.equalsIgnoreCase(v) || a.rfc5751Code.equalsIgnoreCase(v) || a.apiCode.equals(v) || a.as4Code.equalsIgnoreCase(v)
				|| a.label.equalsIgnoreCase(v) || a.name().equalsIgnoreCase(v))
			{
				return a;
			}
		}
		// Unlike SignatureAlgorithmFormat.parse, an unknown name throws rather than giving null,
		// so callers that fall back catch IllegalArgumentException.
		throw new IllegalArgumentException("Unknown or unsupported signature algorithm: " + value);
	}

	@Override
	public String toString()
	{
		return label;
	}
}
