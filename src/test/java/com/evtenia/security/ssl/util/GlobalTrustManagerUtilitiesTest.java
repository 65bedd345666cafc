package com.evtenia.security.ssl.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtenia.security.data.GlobalSecuritySettingsVO;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GlobalTrustManagerUtilitiesTest {

	/**
	 * The tests here change the shared security settings, so defaults are restored for the test
	 * classes that run after.
	 */
	@AfterEach
	void defaults() {
		CertificateTrustUtilitiesTest.settings(new GlobalSecuritySettingsVO());
	}

	/**
	 * Only the first manager that is returned is used, cast to X509TrustManager.
	 */
	private static X509TrustManager manager(KeyStore trustStore, boolean implicit) throws Exception {
		CertificateTrustPolicy policy = new CertificateTrustPolicy();
		policy.setRequestingImplicitTrust(implicit);
		return (X509TrustManager) GlobalTrustManagerUtilities.getDefaultTrustManagers(trustStore, policy)[0];
	}

	@Test
	void implicitTrustNeedsTheRequestAndTheGlobalSetting() throws Exception {
		long now = System.currentTimeMillis();
		X509Certificate[] unknown = { CertificateTrustUtilitiesTest.certificate("server", null, now - 60000, now + 3600000) };
		KeyStore empty = KeyStore.getInstance("PKCS12");
		empty.load(null, null);

		// Asking for implicit trust is not enough with default settings.
		assertThrows(CertificateException.class, () -> manager(empty, true).checkServerTrusted(unknown, "RSA"));

		GlobalSecuritySettingsVO vo = new GlobalSecuritySettingsVO();
		vo.setCertificateAllowAllImplicitTrust(true);
		CertificateTrustUtilitiesTest.settings(vo);
		// The global setting alone is not enough either. Both together accept a certificate that
		// no store holds.
		assertThrows(CertificateException.class, () -> manager(empty, false).checkServerTrusted(unknown, "RSA"));
		assertDoesNotThrow(() -> manager(empty, true).checkServerTrusted(unknown, "RSA"));
	}

	@Test
	void certificateOfTheTrustStoreIsTrustedAndStillChecked() throws Exception {
		long now = System.currentTimeMillis();
		X509Certificate current = CertificateTrustUtilitiesTest.certificate("server", null, now - 60000, now + 3600000);
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("server", current);
		// A certificate held in the trust store is accepted.
		assertDoesNotThrow(() -> manager(trustStore, false).checkServerTrusted(new X509Certificate[] { current }, "RSA"));

		X509Certificate expired = CertificateTrustUtilitiesTest.certificate("old", null, now - 7200000, now - 3600000);
		trustStore.setCertificateEntry("old", expired);
		GlobalSecuritySettingsVO vo = new GlobalSecuritySettingsVO();
		vo.setServerCertificateDateValidityCheckEnabled(true);
		CertificateTrustUtilitiesTest.settings(vo);
		// Being in the store does not skip the server date check: an expired stored certificate is
		// refused once the check is on.
		assertThrows(CertificateException.class, () -> manager(trustStore, false).checkServerTrusted(new X509Certificate[] { expired }, "RSA"));
	}
}
