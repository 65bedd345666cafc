package com.evtenia.ga.core.saml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class SAMLRequestWorkerTest {

	@Test
	void signsWithTheKeysOwnTypeWhenTheIssuerUsesAnother() throws Exception {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		KeyPair issuer = rsa.generateKeyPair();
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
		ec.initialize(256);
		KeyPair holder = ec.generateKeyPair();
		Date from = new Date(System.currentTimeMillis() - 60000L);
		Date to = new Date(System.currentTimeMillis() + 86400000L);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=Issuer"),
				BigInteger.ONE, from, to, new X500Name("CN=Service Provider"), holder.getPublic());
		X509Certificate cert = new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate())));

		String request = new SAMLRequestWorker().buildRequest("https://idp.example.com/sso", "sp", null,
				"https://sp.example.com/acs", cert, holder.getPrivate(),
				"urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified", false,
				AuthenticationComparisonTypes.EXACT, AuthenticationContextTypes.PASSWORD);

		assertTrue(request.contains("ecdsa-sha256"), request);
	}
}
