package com.evtenia.dpa.crypto.ssh;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * The algorithms private keys (SSH keys) are encrypted with: as PKCS#8 (identified by the
 * algorithm OID: PBES2 ciphers and the PKCS#12 PBE schemes) or as traditional OpenSSL PEM
 * (identified by the DEK-Info header name). The code is what forms offer, the database code what
 * is stored with a key; UNKNOWN stands for unencrypted or unrecognized keys.
 */
public enum PrivateKeyEncryptionAlgorithms
{
	/**
	 * UNKNOWN has neither OID nor header, so the identifier and header lookups never match it and
	 * only return it as their fallback.
	 */
	UNKNOWN("UNKNOWN", "0", null, null),
	AES128("AES128", "1", NISTObjectIdentifiers.id_aes128_CBC, "AES-128-CBC"),
	AES192("AES192", "2", NISTObjectIdentifiers.id_aes192_CBC, "AES-192-CBC"),
	AES256("AES256", "3", NISTObjectIdentifiers.id_aes256_CBC, "AES-256-CBC"),
	DES3("3DES", "4", PKCSObjectIdentifiers.des_EDE3_CBC, "DES-EDE3-CBC"),
	DES("DES", "5", OIWObjectIdentifiers.desCBC, "DES-CBC"),
	/**
	 * The PKCS#12 PBE schemes have no DEK-Info name, so parseByHeader never returns them; only the
	 * PKCS#8 lookup finds them.
	 */
	PBE_SHA1_3DES("PBE-SHA1-3DES", "6", PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC, null),
	PBE_SHA1_2DES("PBE-SHA1-2DES", "7", PKCSObjectIdentifiers.pbeWithSHAAnd2_KeyTripleDES_CBC, null),
	PBE_SHA1_RC2_128("PBE-SHA1-RC2-128", "8", PKCSObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC, null),
	PBE_SHA1_RC2_40("PBE-SHA1-RC2-40", "9", PKCSObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC, null);

	private final String code;
	private final String databaseCode;
	private final ASN1ObjectIdentifier identifier;
	private final String header;

	private PrivateKeyEncryptionAlgorithms(String code, String databaseCode, ASN1ObjectIdentifier identifier, String header)
	{
		this.code = code;
		this.databaseCode = databaseCode;
		this.identifier = identifier;
		this.header = header;
	}

	public String getCode()
	{
		return code;
	}

	public String getDatabaseCode()
	{
		return databaseCode;
	}

	/**
	 * @return the OID used to encrypt a PKCS#8 key with this algorithm, null for UNKNOWN
	 */
	public ASN1ObjectIdentifier getIdentifier()
	{
		return identifier;
	}

	/**
	 * @return the algorithm of the form code, UNKNOWN when the code is not known
	 */
	public static PrivateKeyEncryptionAlgorithms parseByCode(String code)
	{
		if (code != null)
			for (PrivateKeyEncryptionAlgorithms a : values())
				if (a.code.equalsIgnoreCase(code.trim()) || a.name().equalsIgnoreCase(code.trim()))
					return a;
		return UNKNOWN;
	}

	/**
	 * @param identifier the encryption algorithm OID of a PKCS#8 encrypted key
	 * @return the algorithm, UNKNOWN when the OID is not one of these (e.g. the PBES2 wrapper)
	 */
	public static PrivateKeyEncryptionAlgorithms parseByIdentifier(ASN1ObjectIdentifier identifier)
	{
		if (identifier != null)
			for (PrivateKeyEncryptionAlgorithms a : values())
				if (identifier.equals(a.identifier))
					return a;
		return UNKNOWN;
	}

	/**
	 * @param header the DEK-Info algorithm name of an OpenSSL encrypted key, e.g. "AES-128-CBC"
	 * @return the algorithm, UNKNOWN when the name is not one of these
	 */
	public static PrivateKeyEncryptionAlgorithms parseByHeader(String header)
	{
		if (header != null)
			for (PrivateKeyEncryptionAlgorithms a : values())
				if (a.header != null && a.header.equalsIgnoreCase(header.trim()))
					return a;
		return UNKNOWN;
	}
}
