package com.evtenia.security.ssl.util;

import com.evtenia.security.context.SecurityContext;
import com.evtenia.security.crl.CRLListRefreshWorker;
import com.evtenia.security.crypto.x509.X509Utilities;
import com.evtenia.security.data.GlobalSecuritySettingsVO;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * The certificate checks that the global security settings switch on per role (date validity,
 * basic constraints, extended key usage, revocation, named EC curves), and the per-user checks of
 * the user name and e-mail address against a client certificate.
 */
public class CertificateTrustUtilities {

	/**
	 * These are dotted identifiers in the form getExtendedKeyUsage returns. The any-usage
	 * identifier satisfies both roles.
	 */
	private static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";
	private static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
	private static final String ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";
	/**
	 * Maps the e-mail attribute to the keyword EMAILADDRESS in the RFC 2253 name, so checkEmail
	 * can match it by type.
	 */
	private static final String EMAIL_ADDRESS_OID = "1.2.840.113549.1.9.1";
	/**
	 * The type tag of an e-mail entry in the lists from getSubjectAlternativeNames.
	 */
	private static final int SAN_RFC822_NAME = 1;

	private CertificateTrustUtilities() {
	}

	/**
	 * Checks a client certificate chain that the TLS handshake (or a signature) has already
	 * accepted: the global client certificate checks, then the user name and e-mail checks that
	 * the policy asks for.
	 *
	 * @throws CertificateException naming the first check that fails
	 */
	public static void checkClientCertifciateChainAfterHandshake(Certificate[] chain, CertificateTrustPolicy policy,
			CertificateTrustSubject subject) throws CertificateException {
		// Rejected before x509Chain[0] is read below.
		if (chain == null || chain.length == 0) {
			throw new CertificateException("No certificate was presented");
		}
		X509Certificate[] x509Chain = X509Utilities.convert(chain);
		// With no roles the client checks apply. A policy naming only other roles skips them.
		if (policy.getContexts().isEmpty() || policy.getContexts().contains(CertificateTrustContext.CLIENT)) {
			checkChain(x509Chain, CertificateTrustContext.CLIENT);
		}
		// The user checks look at the leaf only.
		X509Certificate leaf = x509Chain[0];
		if (policy.isCheckingUsernameAgainstDn()) {
			checkUsername(leaf, subject == null ? null : subject.getUsername());
		}
		if (policy.isCheckingEmailsAgainstSanDn()) {
			checkEmail(leaf, subject == null ? null : subject.getEmail());
		}
	}

	/**
	 * Applies the global checks of a role to a chain, leaf first. The agent proxy connection has
	 * no global checks: it trusts only the agent certificate authority.
	 */
	static void checkChain(X509Certificate[] chain, CertificateTrustContext context) throws CertificateException {
		if (context == CertificateTrustContext.AGENT_PROXY_CONNECTION) {
			return;
		}
		GlobalSecuritySettingsVO settings = SecurityContext.getInstance().getGlobalSecuritySettings();
		boolean client = context == CertificateTrustContext.CLIENT;
		// checkValidity compares against the current time and throws a subclass of
		// CertificateException.
		if (client ? settings.isClientCertificateDateValidityCheckEnabled() : settings.isServerCertificateDateValidityCheckEnabled()) {
			for (X509Certificate certificate : chain) {
				certificate.checkValidity();
			}
		}
		if (client ? settings.isClientCertificateBasicConstraintCheckEnabled() : settings.isServerCertificateBasicConstraintCheckEnabled()) {
			checkBasicConstraints(chain);
		}
		if (client ? settings.isClientCertificateExtendedKeyUsageCheckEnabled() : settings.isServerCertificateExtendedKeyUsageCheckEnabled()) {
			checkExtendedKeyUsage(chain[0], client ? CLIENT_AUTH : SERVER_AUTH);
		}
		if (client ? settings.isClientCertificateCRLCheckEnabled() : settings.isServerCertificateCRLCheckEnabled()) {
			for (X509Certificate certificate : chain) {
				// Every certificate is checked against the revocation lists, the top of the chain
				// included.
				if (CRLListRefreshWorker.getInstance().isRevoked(certificate)) {
					throw new CertificateException("Certificate " + certificate.getSubjectX500Principal().getName() + " has been revoked");
				}
			}
		}
		if (client ? settings.isClientECNamedCurveCheckEnabled() : settings.isServerECNamedCurveCheckEnabled()) {
			for (X509Certificate certificate : chain) {
				checkNamedCurve(certificate.getPublicKey());
			}
		}
	}

	/**
	 * Every certificate above the leaf must be a certificate authority whose path length allows
	 * the certificates below it.
	 */
	private static void checkBasicConstraints(X509Certificate[] chain) throws CertificateException {
		// getBasicConstraints returns -1 for a certificate that is not a CA.
		for (int i = 1; i < chain.length; i++) {
			int pathLength = chain[i].getBasicConstraints();
			if (pathLength < 0) {
				throw new CertificateException("Certificate " + chain[i].getSubjectX500Principal().getName() + " is not a certificate authority");
			}
			// Certificate i has i - 1 CAs below it and above the leaf. For example, with a root at
			// i = 2 and path length 0, 0 < 1 fails.
			if (pathLength < i - 1) {
				throw new CertificateException("The path length of certificate " + chain[i].getSubjectX500Principal().getName() + " is exceeded");
			}
		}
	}

	private static void checkExtendedKeyUsage(X509Certificate leaf, String usage) throws CertificateException {
		List<String> usages = leaf.getExtendedKeyUsage();
		// A certificate without the extension has null usages and passes.
		if (usages != null && !usages.contains(usage) && !usages.contains(ANY_EXTENDED_KEY_USAGE)) {
			throw new CertificateException("The extended key usage of certificate " + leaf.getSubjectX500Principal().getName()
					+ " does not allow " + (CLIENT_AUTH.equals(usage) ? "client" : "server") + " authentication");
		}
	}

	private static void checkNamedCurve(PublicKey key) throws CertificateException {
		if (key instanceof ECPublicKey) {
			Object parameters = SubjectPublicKeyInfo.getInstance(key.getEncoded()).getAlgorithm().getParameters();
			// A named curve is encoded as an OID, while explicit parameters are a sequence.
			if (!(parameters instanceof ASN1ObjectIdentifier)) {
				throw new CertificateException("The EC key of the certificate does not use a named curve");
			}
		}
	}

	private static void checkUsername(X509Certificate leaf, String username) throws CertificateException {
		for (Rdn rdn : rdns(leaf)) {
			// Only CN values match, ignoring case. A null username matches nothing, so the check
			// fails.
			if ("CN".equalsIgnoreCase(rdn.getType()) && String.valueOf(rdn.getValue()).equalsIgnoreCase(username)) {
				return;
			}
		}
		throw new CertificateException("The certificate's distinguished name does not name the user " + username);
	}

	private static void checkEmail(X509Certificate leaf, String email) throws CertificateException {
		// A null or empty address fails below. Otherwise the subject alternative names are
		// searched first, then the EMAILADDRESS attributes of the subject name.
		if (email != null && !email.isEmpty()) {
			try {
				Collection<List<?>> names = leaf.getSubjectAlternativeNames();
				if (names != null) {
					for (List<?> name : names) {
						if (((Integer) name.get(0)).intValue() == SAN_RFC822_NAME && email.equalsIgnoreCase(String.valueOf(name.get(1)))) {
							return;
						}
					}
				}
			} catch (CertificateParsingException e) {
				throw new CertificateException(e.getMessage(), e);
			}
			for (Rdn rdn : rdns(leaf)) {
				if ("EMAILADDRESS".equalsIgnoreCase(rdn.getType()) && email.equalsIgnoreCase(String.valueOf(rdn.getValue()))) {
					return;
				}
			}
		}
		throw new CertificateException("The certificate does not carry the e-mail address " + email + " of the user");
	}

	private static List<Rdn> rdns(X509Certificate certificate) throws CertificateException {
		try {
			// Without the keyword map the e-mail attribute would appear as a dotted OID type.
			return new LdapName(certificate.getSubjectX500Principal().getName(X500Principal.RFC2253,
					Collections.singletonMap(EMAIL_ADDRESS_OID, "EMAILADDRESS"))).getRdns();
		} catch (InvalidNameException e) {
			throw new CertificateException(e.getMessage(), e);
		}
	}
}
