package com.evtenia.security.crl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;
import com.evtenia.security.data.CRLSettingsVO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CRLListRefreshWorkerTest {

	@TempDir
	Path tmp;

	@Test
	void listOfAnIssuerWhoseFetchFailsStaysInForce() throws Exception {
		X509Certificate first = revoked("first");
		X509Certificate second = revoked("second");
		CRLListRefreshWorker worker = CRLListRefreshWorker.getInstance();
		try {
			start("first");
			assertTrue(revokedSoon(first));
			Files.delete(tmp.resolve("first.crl"));
			start("first", "second");
			assertTrue(revokedSoon(second));
			assertTrue(worker.isRevoked(first));
		} finally {
			worker.stop();
		}
	}

	/** A self-signed certificate, and a list of its issuer that revokes it, in tmp/name.crl. */
	private X509Certificate revoked(String name) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		CertificateInfo info = new CertificateInfo();
		info.getSubjectDN().setCommonName(name);
		info.setValidFrom(new Date(System.currentTimeMillis() - 60000));
		info.setValidUntil(new Date(System.currentTimeMillis() + 3600000));
		X509Certificate certificate = X509Utilities.generateV3Certificate(keys, info, null);
		X509v2CRLBuilder crl = new X509v2CRLBuilder(X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()), new Date());
		crl.addCRLEntry(certificate.getSerialNumber(), new Date(), CRLReason.keyCompromise);
		Files.write(tmp.resolve(name + ".crl"), crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
		return certificate;
	}

	private void start(String... names) {
		List<String> urls = new ArrayList<String>();
		for (String name : names) {
			urls.add(tmp.resolve(name + ".crl").toUri().toString());
		}
		CRLSettingsVO settings = new CRLSettingsVO();
		settings.setURLs(urls);
		CRLListRefreshWorker.getInstance().start(settings);
	}

	private static boolean revokedSoon(X509Certificate certificate) throws InterruptedException {
		for (int i = 0; i < 100 && !CRLListRefreshWorker.getInstance().isRevoked(certificate); i++) {
			Thread.sleep(100);
		}
		return CRLListRefreshWorker.getInstance().isRevoked(certificate);
	}
}
