package com.evtenia.security.ssl.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtenia.security.context.SecurityContext;
import com.evtenia.security.context.SecurityContextConfiguration;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.ExtendedKeyUsageTypes;
import com.evtenia.security.crypto.x509.GeneralNameType;
import com.evtenia.security.crypto.x509.GeneralNameVO;
import com.evtenia.security.crypto.x509.X509Utilities;
import com.evtenia.security.data.GlobalSecuritySettingsVO;
import com.evtenia.security.ssl.trust.CertificateTrustContext;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.trust.CertificateTrustSubject;

import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CertificateTrustUtilitiesTest {

	private static final long HOUR = 3600000L;

	/**
	 * Each call makes a new 2048-bit RSA key pair. A mail address, when given, is added as an
	 * internet mail subject alternative name.
	 */
	static X509Certificate certificate(String commonName, String email, long from, long until, ExtendedKeyUsageTypes... usages)
			throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		CertificateInfo info = new CertificateInfo();
		info.getSubjectDN().setCommonName(commonName);
		info.setValidFrom(new Date(from));
		info.setValidUntil(new Date(until));
		info.setExtendedKeyUsages(Arrays.asList(usages));
		if (email != null) {
			GeneralNameVO name = new GeneralNameVO();
			name.setType(GeneralNameType.INTERNET_MAIL_ADDRESS);
			name.setValue(email);
			info.getSubjectAlternativeNames().add(name);
		}
		return X509Utilities.generateV3Certificate(generator.generateKeyPair(), info, null);
	}

	/**
	 * This replaces the configuration of the shared SecurityContext instance, so it stays set for
	 * every later test in the JVM until set again.
	 */
	static void settings(GlobalSecuritySettingsVO vo) {
		SecurityContext.getInstance().setConfiguration(new SecurityContextConfiguration() {
			@Override
			public Locale getSystemLogLocale() {
				return Locale.ENGLISH;
			}

			@Override
			public GlobalSecuritySettingsVO getGlobalSecuritySettings() {
				return vo;
			}
		});
	}

	/**
	 * Resets to default settings so a global check enabled by an earlier test does not carry over.
	 */
	@BeforeEach
	void defaults() {
		settings(new GlobalSecuritySettingsVO());
	}

	/**
	 * The policy applies to the CLIENT context only. Its two flags choose the username and mail
	 * checks.
	 */
	private static CertificateTrustPolicy clientPolicy(boolean username, boolean email) {
		CertificateTrustPolicy policy = new CertificateTrustPolicy();
		policy.setContexts(EnumSet.of(CertificateTrustContext.CLIENT));
		policy.setCheckingUsernameAgainstDn(username);
		policy.setCheckingEmailsAgainstSanDn(email);
		return policy;
	}

	private static CertificateTrustSubject subject(String username, String email) {
		CertificateTrustSubject subject = new CertificateTrustSubject();
		subject.setUsername(username);
		subject.setEmail(email);
		return subject;
	}

	@Test
	void userChecksCompareTheCertificateWithTheAccount() throws Exception {
		long now = System.currentTimeMillis();
		X509Certificate[] chain = { certificate("alice", "alice@example.com", now - HOUR, now + HOUR) };
		assertDoesNotThrow(() -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(chain, clientPolicy(true, true),
				subject("ALICE", "Alice@Example.com")));
		// With only the username check on, a wrong username fails even though the mail matches.
		assertThrows(CertificateException.class, () -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(chain,
				clientPolicy(true, false), subject("bob", "alice@example.com")));
		// With only the mail check on, a wrong mail fails even though the username matches.
		assertThrows(CertificateException.class, () -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(chain,
				clientPolicy(false, true), subject("alice", "bob@example.com")));
		// Checks the account does not ask for are not made.
		assertDoesNotThrow(() -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(chain, clientPolicy(false, false),
				subject("bob", "bob@example.com")));
	}

	@Test
	void globalClientChecksApplyOnlyWhenEnabled() throws Exception {
		long now = System.currentTimeMillis();
		// expired was valid from two hours ago to one hour ago. serverOnly lists only the SERVER
		// extended key usage.
		X509Certificate[] expired = { certificate("alice", null, now - 2 * HOUR, now - HOUR) };
		X509Certificate[] serverOnly = { certificate("alice", null, now - HOUR, now + HOUR, ExtendedKeyUsageTypes.SERVER) };
		CertificateTrustPolicy policy = clientPolicy(false, false);
		// With default settings neither the date nor the key usage is checked, so both pass.
		assertDoesNotThrow(() -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(expired, policy, subject("alice", null)));
		assertDoesNotThrow(() -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(serverOnly, policy, subject("alice", null)));

		GlobalSecuritySettingsVO vo = new GlobalSecuritySettingsVO();
		vo.setClientCertificateDateValidityCheckEnabled(true);
		vo.setClientCertificateExtendedKeyUsageCheckEnabled(true);
		settings(vo);
		// Once both global checks are on, each certificate fails its own check.
		assertThrows(CertificateException.class,
				() -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(expired, policy, subject("alice", null)));
		assertThrows(CertificateException.class,
				() -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(serverOnly, policy, subject("alice", null)));
	}

	@Test
	void noCertificateIsRefused() {
		// An empty chain is refused even when the policy asks for no checks.
		assertThrows(CertificateException.class, () -> CertificateTrustUtilities.checkClientCertifciateChainAfterHandshake(
				new X509Certificate[0], clientPolicy(false, false), subject("alice", null)));
	}
}
