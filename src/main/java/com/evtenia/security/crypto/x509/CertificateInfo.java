package com.evtenia.security.crypto.x509;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * The properties of an X.509 certificate: read from a certificate, or filled in to create one.
 */
public class CertificateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both names start empty, so a new info can be filled in part by part for creating a
	 * certificate.
	 */
	private DistinguishedNameVO subjectDN = new DistinguishedNameVO();
	private DistinguishedNameVO issuerDN = new DistinguishedNameVO();
	private String subjectDNString;
	private String issuerDNString;
	private Date validFrom;
	private Date validUntil;
	private SignatureAlgorithm signatureAlgorithm;
	private CertificateAlgorithm keyType;
	private int keySize;
	/**
	 * Version 3 applies to certificates to be created; a certificate that is read overwrites it
	 * with its own version.
	 */
	private int version = 3;
	private List<ExtendedKeyUsageTypes> extendedKeyUsages = new ArrayList<ExtendedKeyUsageTypes>();
	private List<GeneralNameVO> subjectAlternativeNames = new ArrayList<GeneralNameVO>();
	private String sha1Fingerprint;
	private String sha512Fingerprint;

	public CertificateInfo() {
	}

	/**
	 * Reads the properties of a certificate.
	 *
	 * @throws CertificateParsingException if it is not an X.509 certificate or cannot be read
	 */
	public CertificateInfo(Certificate certificate) throws CertificateParsingException {
		// A null certificate also fails this check and gets the same exception.
		if (!(certificate instanceof X509Certificate)) {
			throw new CertificateParsingException("Only X.509 certificates are supported");
		}
		X509Certificate x509 = (X509Certificate) certificate;
		// Parsed from the DER encoding, so single attributes can be picked out.
		subjectDN = new DistinguishedNameVO(X500Name.getInstance(x509.getSubjectX500Principal().getEncoded()));
		issuerDN = new DistinguishedNameVO(X500Name.getInstance(x509.getIssuerX500Principal().getEncoded()));
		subjectDNString = x509.getSubjectX500Principal().getName();
		issuerDNString = x509.getIssuerX500Principal().getName();
		validFrom = x509.getNotBefore();
		validUntil = x509.getNotAfter();
		// Null when the JDK's name is none of the enum's, e.g. SHA256withECDSA.
		signatureAlgorithm = SignatureAlgorithm.parse(x509.getSigAlgName());
		version = x509.getVersion();
		PublicKey key = x509.getPublicKey();
		// Null for key algorithms other than RSA, DSA and EC.
		keyType = CertificateAlgorithm.parseByCode(key.getAlgorithm());
		keySize = getKeySize(key);
		// Null when there is no extended key usage extension; usages the enum does not know are
		// skipped.
		List<String> usages = x509.getExtendedKeyUsage();
		if (usages != null) {
			for (String oid : usages) {
				ExtendedKeyUsageTypes type = ExtendedKeyUsageTypes.parseByOid(oid);
				if (type != null) {
					extendedKeyUsages.add(type);
				}
			}
		}
		readSubjectAlternativeNames(x509);
		try {
			// Both fingerprints are computed up front; a failure becomes a parsing exception that
			// keeps the cause.
			sha1Fingerprint = X509Utilities.getFingerprint(x509, "SHA1");
			sha512Fingerprint = X509Utilities.getFingerprint(x509, "SHA512");
		} catch (CertificateEncodingException | NoSuchAlgorithmException e) {
			throw new CertificateParsingException(e.getMessage(), e);
		}
	}

	private void readSubjectAlternativeNames(X509Certificate x509) throws CertificateParsingException {
		Collection<List<?>> names = x509.getSubjectAlternativeNames();
		if (names != null) {
			for (List<?> name : names) {
				// The JDK lists each name as [Integer tag, value]; tags the enum does not cover
				// are skipped.
				GeneralNameType type = GeneralNameType.parseByTag(((Integer) name.get(0)).intValue());
				// Values the JDK gives as byte arrays are dropped; only text values are kept.
				if (type != null && name.get(1) instanceof String) {
					subjectAlternativeNames.add(new GeneralNameVO(type, (String) name.get(1)));
				}
			}
		}
	}

	/**
	 * Size in bits: RSA modulus, DSA prime p, or EC field size. For example, 2048 for a 2048-bit
	 * RSA key and 256 for a P-256 key. Any other key type gives 0.
	 */
	private static int getKeySize(PublicKey key) {
		if (key instanceof RSAPublicKey) {
			return ((RSAPublicKey) key).getModulus().bitLength();
		}
		if (key instanceof DSAPublicKey) {
			return ((DSAPublicKey) key).getParams().getP().bitLength();
		}
		if (key instanceof ECPublicKey) {
			return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
		}
		return 0;
	}

	public DistinguishedNameVO getSubjectDN() {
		return subjectDN;
	}

	public DistinguishedNameVO getIssuerDN() {
		return issuerDN;
	}

	public String getSubjectDNString() {
		return subjectDNString;
	}

	public String getIssuerDNString() {
		return issuerDNString;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	public SignatureAlgorithm getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public CertificateAlgorithm getKeyType() {
		return keyType;
	}

	public void setKeyType(CertificateAlgorithm keyType) {
		this.keyType = keyType;
	}

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public int getVersion() {
		return version;
	}

	public List<ExtendedKeyUsageTypes> getExtendedKeyUsages() {
		return extendedKeyUsages;
	}

	public void setExtendedKeyUsages(List<ExtendedKeyUsageTypes> extendedKeyUsages) {
		// Copies the list and turns null into an empty list, so the usage checks below never see
		// null.
		this.extendedKeyUsages = extendedKeyUsages == null ? new ArrayList<ExtendedKeyUsageTypes>() : new ArrayList<ExtendedKeyUsageTypes>(extendedKeyUsages);
	}

	public boolean isServerAuthentication() {
		return extendedKeyUsages.contains(ExtendedKeyUsageTypes.SERVER);
	}

	public boolean isClientAuthentication() {
		return extendedKeyUsages.contains(ExtendedKeyUsageTypes.CLIENT);
	}

	public boolean isEmailProtection() {
		return extendedKeyUsages.contains(ExtendedKeyUsageTypes.EMAIL_PROTECTION);
	}

	public List<GeneralNameVO> getSubjectAlternativeNames() {
		return subjectAlternativeNames;
	}

	public void setSubjectAlternativeNames(List<GeneralNameVO> subjectAlternativeNames) {
		// Null becomes an empty list; unlike setExtendedKeyUsages, a given list is kept, not
		// copied.
		this.subjectAlternativeNames = subjectAlternativeNames == null ? new ArrayList<GeneralNameVO>() : subjectAlternativeNames;
	}

	public String getSha1Fingerprint() {
		return sha1Fingerprint;
	}

	public String getSha512Fingerprint() {
		return sha512Fingerprint;
	}
}
