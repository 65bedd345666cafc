package com.evtenia.security.crypto.x509;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Creates, signs, orders and describes X.509 certificates (Bouncy Castle).
 */
public class X509Utilities {

	/**
	 * Shared by all threads, and used only for serial numbers.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private X509Utilities() {
	}

	/**
	 * @return a positive random serial number of 64 bits
	 */
	public static BigInteger generateSerialNumber() {
		// Setting bit 63 keeps every serial exactly 64 bits long and positive, between 2^63 and
		// 2^64-1. Its DER encoding then takes 9 bytes, with a leading zero.
		return new BigInteger(64, RANDOM).setBit(63);
	}

	/**
	 * Creates a self-signed end-entity certificate with a random serial number.
	 */
	public static X509Certificate generateV3Certificate(KeyPair keyPair, CertificateInfo info, String provider)
			throws OperatorCreationException, CertificateException, CertIOException, NoSuchAlgorithmException {
		// A random serial, and the certificate is not a CA.
		return generateV3Certificate(keyPair, info, generateSerialNumber(), provider, false);
	}

	/**
	 * Creates a self-signed certificate from the properties in info: subject, validity, signature
	 * algorithm, extended key usages and subject alternative names; ca marks a certificate
	 * authority.
	 */
	public static X509Certificate generateV3Certificate(KeyPair keyPair, CertificateInfo info, BigInteger serialNumber,
			String provider, boolean ca) throws OperatorCreationException, CertificateException, CertIOException, NoSuchAlgorithmException {
		// The subject doubles as the issuer, since the certificate signs itself.
		X500Name subject = info.getSubjectDN().toX500Name();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, serialNumber, info.getValidFrom(),
				info.getValidUntil(), subject, keyPair.getPublic());
		JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();
		// Always added, not critical.
		builder.addExtension(Extension.subjectKeyIdentifier, false, extensionUtils.createSubjectKeyIdentifier(keyPair.getPublic()));
		if (ca) {
			// Marked critical; without ca there is no basic constraints extension at all.
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		}
		// Empty lists add no extension, rather than an empty one.
		if (!info.getExtendedKeyUsages().isEmpty()) {
			List<KeyPurposeId> purposes = new ArrayList<KeyPurposeId>();
			for (ExtendedKeyUsageTypes usage : info.getExtendedKeyUsages()) {
				purposes.add(usage.getPurpose());
			}
			builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purposes.toArray(new KeyPurposeId[0])));
		}
		if (!info.getSubjectAlternativeNames().isEmpty()) {
			List<GeneralName> names = new ArrayList<GeneralName>();
			for (GeneralNameVO name : info.getSubjectAlternativeNames()) {
				names.add(new GeneralName(name.getType().getTag(), name.getValue()));
			}
			builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names.toArray(new GeneralName[0])));
		}
		// With no algorithm set, SHA256withRSA is used, which needs an RSA key pair.
		SignatureAlgorithm algorithm = info.getSignatureAlgorithm() != null ? info.getSignatureAlgorithm() : SignatureAlgorithm.SHA256_WITH_RSA;
		ContentSigner signer = signerBuilder(algorithm.getValue(), provider).build(keyPair.getPrivate());
		return converter(provider).getCertificate(builder.build(signer));
	}

	/**
	 * Creates a certificate signing request for the subject and public key of a certificate.
	 */
	public static PKCS10CertificationRequest generateCSR(X509Certificate certificate, PrivateKey privateKey, String provider)
			throws OperatorCreationException {
		JcaPKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(
				certificate.getSubjectX500Principal(), certificate.getPublicKey());
		// Signs with the certificate's own signature algorithm, so the private key must suit that
		// algorithm.
		return builder.build(signerBuilder(certificate.getSigAlgName(), provider).build(privateKey));
	}

	private static JcaContentSignerBuilder signerBuilder(String algorithm, String provider) {
		JcaContentSignerBuilder builder = new JcaContentSignerBuilder(algorithm);
		// A null or uninstalled provider is ignored and the default providers are used, instead of
		// failing.
		if (provider != null && Security.getProvider(provider) != null) {
			builder.setProvider(provider);
		}
		return builder;
	}

	private static JcaX509CertificateConverter converter(String provider) {
		JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
		if (provider != null && Security.getProvider(provider) != null) {
			converter.setProvider(provider);
		}
		return converter;
	}

	/**
	 * @return the subject alternative names of a certificate (as the JDK lists them) as an
	 *         extension value
	 */
	public static GeneralNames getSubjectAlternativeNames(Collection<List<?>> names) {
		List<GeneralName> list = new ArrayList<GeneralName>();
		for (List<?> name : names) {
			// Entries whose value the JDK gives as bytes are skipped; the JDK's tags pass straight
			// into GeneralName.
			if (name.get(1) instanceof String) {
				list.add(new GeneralName(((Integer) name.get(0)).intValue(), (String) name.get(1)));
			}
		}
		return new GeneralNames(list.toArray(new GeneralName[0]));
	}

	/**
	 * @return the extended key usages of a certificate (object identifiers) as an extension value
	 */
	public static ExtendedKeyUsage getExtendedKeyUsage(List<String> usages) {
		KeyPurposeId[] purposes = new KeyPurposeId[usages.size()];
		for (int i = 0; i < purposes.length; i++) {
			// Each string must be a dotted OID, or the ASN1ObjectIdentifier constructor throws.
			purposes[i] = KeyPurposeId.getInstance(new org.bouncycastle.asn1.ASN1ObjectIdentifier(usages.get(i)));
		}
		return new ExtendedKeyUsage(purposes);
	}

	/**
	 * @return the digest of the encoded certificate as upper-case hex pairs separated by colons
	 */
	public static String getFingerprint(Certificate certificate, String algorithm) throws CertificateEncodingException, NoSuchAlgorithmException {
		// "SHA1", "SHA512" and the like are the JDK's "SHA-1", "SHA-512".
		String name = algorithm.matches("(?i)SHA\\d+") ? "SHA-" + algorithm.substring(3) : algorithm;
		byte[] digest = MessageDigest.getInstance(name).digest(certificate.getEncoded());
		// Three characters per byte cover a pair and a colon. SHA-1's 20 bytes give 59 characters:
		// 20 pairs and 19 colons.
		StringBuilder sb = new StringBuilder(digest.length * 3);
		for (int i = 0; i < digest.length; i++) {
			if (i > 0) {
				sb.append(':');
			}
			// The mask gives 0 to 255, so each byte prints as two digits; for example, -1 prints
			// as FF.
			sb.append(String.format("%02X", digest[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * @return the certificate in PEM text
	 */
	public static String getPEMFormat(Certificate certificate) throws IOException {
		StringWriter writer = new StringWriter();
		// Closing the PEM writer flushes it, so the text is read only after this block.
		try (JcaPEMWriter pem = new JcaPEMWriter(writer)) {
			pem.writeObject(certificate);
		}
		return writer.toString();
	}

	/**
	 * @return the installed security providers that offer a key store
	 */
	public static List<Provider> getKeyStoreProviders() {
		List<Provider> providers = new ArrayList<Provider>();
		for (Provider provider : Security.getProviders()) {
			for (Provider.Service service : provider.getServices()) {
				if ("KeyStore".equals(service.getType())) {
					providers.add(provider);
					// One KeyStore service is enough, and the break keeps each provider listed
					// once.
					break;
				}
			}
		}
		return providers;
	}

	/**
	 * @throws CertificateException if one of the certificates is not an X.509 certificate
	 */
	public static X509Certificate[] convert(Certificate[] certificates) throws CertificateException {
		// An empty array gives an empty array.
		X509Certificate[] result = new X509Certificate[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			if (!(certificates[i] instanceof X509Certificate)) {
				throw new CertificateException("Only X.509 certificates are supported");
			}
			result[i] = (X509Certificate) certificates[i];
		}
		return result;
	}

	/**
	 * Orders certificates from the end-entity certificate up to the root: the first is the one
	 * that issued no other certificate of the set, each next one the issuer of the one before.
	 * Certificates outside that path follow in their given order.
	 */
	public static X509Certificate[] orderCertificateChain(X509Certificate[] certificates) {
		// Null, empty and one-element arrays come back as the same array, not a copy.
		if (certificates == null || certificates.length < 2) {
			return certificates;
		}
		// Works on a copy, so the caller's array is left untouched.
		List<X509Certificate> remaining = new LinkedList<X509Certificate>(java.util.Arrays.asList(certificates));
		X509Certificate leaf = null;
		for (X509Certificate candidate : remaining) {
			boolean issuesAnother = false;
			for (X509Certificate other : remaining) {
				// A self-issued certificate is not counted as issued by anyone, so a root never
				// makes its own subject look like an issuer.
				if (other != candidate && !isSelfIssued(other) && other.getIssuerX500Principal().equals(candidate.getSubjectX500Principal())) {
					issuesAnother = true;
					break;
				}
			}
			if (!issuesAnother) {
				leaf = candidate;
				break;
			}
		}
		// Every certificate issues another, e.g. in a name cycle, so the walk starts from the
		// first one given.
		if (leaf == null) {
			leaf = remaining.get(0);
		}
		List<X509Certificate> ordered = new ArrayList<X509Certificate>(certificates.length);
		X509Certificate current = leaf;
		while (current != null) {
			ordered.add(current);
			remaining.remove(current);
			X509Certificate next = null;
			// Stops at a self-issued certificate, the root.
			if (!isSelfIssued(current)) {
				for (X509Certificate candidate : remaining) {
					// The first name match wins; signatures are not checked here. Taking each
					// certificate out of remaining ends the walk even for name cycles.
					if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
						next = candidate;
						break;
					}
				}
			}
			current = next;
		}
		// For example, [root, leaf, intermediate, other] gives [leaf, intermediate, root, other].
		ordered.addAll(remaining);
		return ordered.toArray(new X509Certificate[0]);
	}

	private static boolean isSelfIssued(X509Certificate certificate) {
		return certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal());
	}

	/**
	 * Builds the chain of a certificate up to a root certificate of the key store, whose
	 * signatures must all verify.
	 *
	 * @return the chain, leaf first, or null when no root of the key store issues it
	 */
	public static X509Certificate[] establishTrust(X509Certificate certificate, KeyStore keyStore) throws KeyStoreException {
		List<X509Certificate> known = new ArrayList<X509Certificate>();
		// Every certificate in the store counts, from key entries and trusted entries alike.
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			Certificate c = keyStore.getCertificate(aliases.nextElement());
			if (c instanceof X509Certificate) {
				known.add((X509Certificate) c);
			}
		}
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		chain.add(certificate);
		X509Certificate current = certificate;
		// The loop ends at the first self-issued certificate, whose own signature is not checked.
		while (!isSelfIssued(current)) {
			X509Certificate issuer = null;
			for (X509Certificate candidate : known) {
				// The issuer must match by name and its key must verify the signature. A
				// certificate already in the chain is not taken again, which ends loops of
				// cross-signed certificates.
				if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal()) && verifies(current, candidate)
						&& !chain.contains(candidate)) {
					issuer = candidate;
					break;
				}
			}
			if (issuer == null) {
				// A missing verifying issuer at any step means no trust at all, not a partial
				// chain.
				return null;
			}
			chain.add(issuer);
			current = issuer;
		}
		// A self-issued certificate alone is trusted only if the store holds that same
		// certificate.
		if (chain.size() == 1 && !known.contains(certificate)) {
			return null;
		}
		return chain.toArray(new X509Certificate[0]);
	}

	private static boolean verifies(X509Certificate certificate, X509Certificate issuer) {
		try {
			// Any failure, including an unsupported algorithm, counts as not verifying.
			certificate.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
