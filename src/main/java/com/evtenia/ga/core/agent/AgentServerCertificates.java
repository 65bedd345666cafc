package com.evtenia.ga.core.agent;

import com.evtenia.ga.data.db.setting.SettingObjectVO;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The agent certificate authority and the agent server's certificate with their key pairs, as
 * kept in the "agent.certs." setting objects (certificates DER encoded, private keys PKCS#8,
 * public keys X.509).
 */
public class AgentServerCertificates {

	/**
	 * These names are the stored keys; changing one loses what was stored under the old name.
	 */
	private static final String CA_CERTIFICATE = "agent.certs.cacertificate";
	private static final String CA_PRIVATE_KEY = "agent.certs.caprivatekey";
	private static final String CA_PUBLIC_KEY = "agent.certs.capublickey";
	private static final String SERVER_CERTIFICATE = "agent.certs.servercertificate";
	private static final String SERVER_PRIVATE_KEY = "agent.certs.serverprivatekey";
	private static final String SERVER_PUBLIC_KEY = "agent.certs.serverpublickey";

	private X509Certificate certificateAuthorityCertificate = null;
	private PrivateKey certificateAuthorityPrivateKey = null;
	private PublicKey certificateAuthorityPublicKey = null;
	private X509Certificate serverCertificate = null;
	private PrivateKey serverPrivateKey = null;
	private PublicKey serverPublicKey = null;
	/**
	 * True unless the list constructor is given false; the key constructor always leaves it true.
	 */
	private boolean managed = true;

	public AgentServerCertificates(X509Certificate certificateAuthorityCertificate,
			PrivateKey certificateAuthorityPrivateKey, PublicKey certificateAuthorityPublicKey,
			X509Certificate serverCertificate, PrivateKey serverPrivateKey, PublicKey serverPublicKey) {
		this.certificateAuthorityCertificate = certificateAuthorityCertificate;
		this.certificateAuthorityPrivateKey = certificateAuthorityPrivateKey;
		this.certificateAuthorityPublicKey = certificateAuthorityPublicKey;
		this.serverCertificate = serverCertificate;
		this.serverPrivateKey = serverPrivateKey;
		this.serverPublicKey = serverPublicKey;
	}

	/**
	 * Reads the certificates and keys from the stored setting objects; objects with other names
	 * are ignored and missing ones stay null.
	 */
	public AgentServerCertificates(List<SettingObjectVO> objects, boolean managed)
			throws CertificateException, InvalidKeySpecException, NoSuchAlgorithmException {
		this.managed = managed;
		// One factory serves both certificates; every key below is read as RSA.
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		// A later object with a name already seen overwrites the earlier value.
		for (SettingObjectVO object : objects) {
			String name = object.getName();
			byte[] bytes = object.getBytes();
			if (CA_CERTIFICATE.equals(name)) {
				// Unreadable bytes throw CertificateException and stop the whole read.
				certificateAuthorityCertificate = (X509Certificate) certificateFactory
						.generateCertificate(new ByteArrayInputStream(bytes));
			} else if (SERVER_CERTIFICATE.equals(name)) {
				serverCertificate = (X509Certificate) certificateFactory
						.generateCertificate(new ByteArrayInputStream(bytes));
			} else if (CA_PRIVATE_KEY.equals(name)) {
				// PKCS#8 here and X.509 for the public keys are what getEncoded gives for RSA
				// keys, so the output of getSettingObjects reads back unchanged.
				certificateAuthorityPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
			} else if (SERVER_PRIVATE_KEY.equals(name)) {
				serverPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
			} else if (CA_PUBLIC_KEY.equals(name)) {
				certificateAuthorityPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
			} else if (SERVER_PUBLIC_KEY.equals(name)) {
				serverPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
			}
		}
	}

	/**
	 * @return the setting objects to store, one for each certificate and key
	 */
	public List<SettingObjectVO> getSettingObjects() throws CertificateException {
		// All six values must be set, since each is encoded without a null check.
		List<SettingObjectVO> objects = new ArrayList<SettingObjectVO>(6);
		objects.add(new SettingObjectVO(CA_CERTIFICATE, certificateAuthorityCertificate.getEncoded()));
		objects.add(new SettingObjectVO(CA_PRIVATE_KEY, certificateAuthorityPrivateKey.getEncoded()));
		objects.add(new SettingObjectVO(CA_PUBLIC_KEY, certificateAuthorityPublicKey.getEncoded()));
		objects.add(new SettingObjectVO(SERVER_CERTIFICATE, serverCertificate.getEncoded()));
		objects.add(new SettingObjectVO(SERVER_PRIVATE_KEY, serverPrivateKey.getEncoded()));
		objects.add(new SettingObjectVO(SERVER_PUBLIC_KEY, serverPublicKey.getEncoded()));
		return objects;
	}

	public X509Certificate getCertificateAuthorityCertificate() {
		return certificateAuthorityCertificate;
	}

	public PrivateKey getCertificateAuthorityPrivateKey() {
		return certificateAuthorityPrivateKey;
	}

	public PublicKey getCertificateAuthorityPublicKey() {
		return certificateAuthorityPublicKey;
	}

	public X509Certificate getServerCertificate() {
		return serverCertificate;
	}

	/**
	 * The only value that can be replaced after construction; the CA and all keys stay as built.
	 */
	public void setServerCertificate(X509Certificate serverCertificate) {
		this.serverCertificate = serverCertificate;
	}

	public PrivateKey getServerPrivateKey() {
		return serverPrivateKey;
	}

	public PublicKey getServerPublicKey() {
		return serverPublicKey;
	}

	public boolean isManaged() {
		return managed;
	}
}
