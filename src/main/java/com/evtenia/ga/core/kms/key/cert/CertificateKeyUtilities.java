/*
 * Packs certificates and key pairs into the byte form kept on a CertificateKeyVO and unpacks them
 * again. A key pair is held as a serialized JKS store with one entry under INTERNAL_ALIAS; the
 * store is written with the fixed INTERNAL_PASSWORD, while the key entry has its own per-key
 * password. A CERTIFICATE-type key is read as X.509 data. createKeyPairStore and getBytes produce
 * these bytes, getKeyStore, getCertificateChain, getPrivateKey and getCertificate read them back,
 * and importCAReply does both to swap in a CA-issued chain.
 */
package com.evtenia.ga.core.kms.key.cert;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.key.KeyStoreFactory;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.UUID;

public class CertificateKeyUtilities {
	/**
	 * Every key pair store written here keeps its single entry under this alias and every reader
	 * looks it up here, so changing it leaves existing stored bytes without a matching entry.
	 */
	public static final String INTERNAL_ALIAS = "key";
	/**
	 * Protects only the serialized JKS container; the private key entry inside is protected
	 * separately by the certificate password.
	 */
	public static final String INTERNAL_PASSWORD = "password";
	
	public static byte[] importCAReply(Certificate[] certificates, CertificateKeyVO certificateKeyVO, 
			String currentKeyPassword) throws KeyStoreException, NoSuchAlgorithmException, 
	CertificateException, NoSuchProviderException, IOException, UnrecoverableKeyException, CryptoException, DAOException {
		// The stored chain and the reply are both converted and ordered so that their first
		// elements can be compared below.
		X509Certificate[] chain = X509Utilities.orderCertificateChain(X509Utilities.convert(
				getCertificateChain(certificateKeyVO)));
		X509Certificate[] replies = X509Utilities.orderCertificateChain(X509Utilities.convert(certificates));
		// The reply must carry the entry's own public key; otherwise nothing is modified.
		if (!chain[0].getPublicKey().equals(replies[0].getPublicKey()))
			throw new KeyStoreException("The public key in CA Reply does not match with the public key of the specified entry: " + certificateKeyVO.getName());
		X509Certificate[] validatedChain = null;
		// A single reply certificate is completed into a chain from the trust store of stored
		// certificates, while several certificates are taken as the chain with no trust building;
		// an empty replies array has already failed at replies[0] above.
		if(replies.length == 1) {
			validatedChain = X509Utilities.establishTrust(replies[0], 
					CertificateKeyAPI.getTrustStore(UUID.randomUUID().toString()));
			if(validatedChain == null)
				throw new CryptoException("Could not establish trust chain. "
			+ "Please make sure you have the CA root certificate and any intermediate certificates loaded in the key store and try again. ");
		}else if(replies.length > 1) {
			validatedChain = replies;
		}
		
		KeyStore keyStore = getKeyStore(certificateKeyVO);
		// When the VO keeps its password, that value replaces the one the caller supplied.
		if(certificateKeyVO.isPasswordStored())
			currentKeyPassword = certificateKeyVO.getPassword();
		
		Key privateKey = keyStore.getKey(INTERNAL_ALIAS, 
				currentKeyPassword.toCharArray());
		// Re-adds the same private key under the same alias and entry password, changing only its
		// chain; the re-serialized store is returned and nothing is persisted here.
		keyStore.setKeyEntry(INTERNAL_ALIAS, privateKey, currentKeyPassword.toCharArray(), validatedChain);
		return getBytes(keyStore, INTERNAL_PASSWORD);
	}
	
	public static KeyStore getKeyStore(InputStream inputStream, String password, KeyStoreType keyStoreType) 
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		KeyStore keyStore = KeyStoreFactory.getInstance().getKeyStore(keyStoreType);
		// Loading with a null stream yields an empty store of the requested type, which is how the
		// two-argument overload and createKeyPairStore start a new store.
		keyStore.load(inputStream, password.toCharArray());
		return keyStore;
	}
	
	public static KeyStore getKeyStore(String password, KeyStoreType keyStoreType) throws NoSuchAlgorithmException, 
	CertificateException, IOException, KeyStoreException {
		return getKeyStore(null, password, keyStoreType);
	}
	
	public static KeyStore getKeyStore(CertificateKeyVO certificateKeyVO) throws NoSuchAlgorithmException, 
	CertificateException, IOException, KeyStoreException, CryptoException {
		// Stored bytes are always read as JKS with INTERNAL_PASSWORD, matching what
		// createKeyPairStore writes.
		return getKeyStore(new ByteArrayInputStream(certificateKeyVO.getKeyBytes()), INTERNAL_PASSWORD, KeyStoreType.JKS);
	}
	
	public static Certificate[] getCertificates(InputStream inputStream) throws CertificateException {
		// generateCertificates reads every certificate in the stream, so a stored chain of three
		// certificates comes back as three elements.
		return CertificateFactory.getInstance("X.509").generateCertificates(inputStream).toArray(new Certificate[0]);
	}
	
	public static Certificate[] getCertificateChain(CertificateKeyVO certificateKeyVO) 
			throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, CryptoException {
		InputStream input = new ByteArrayInputStream(certificateKeyVO.getKeyBytes());
		Certificate[] chain = null;
		// Only CERTIFICATE and KEY_PAIR are handled; for any other key type the method returns
		// null.
		if(certificateKeyVO.getKeyType() == KeyVaultKeyType.CERTIFICATE) {
			chain = getCertificates(input);
		}else if(certificateKeyVO.getKeyType() == KeyVaultKeyType.KEY_PAIR) {
			KeyStore keyStore = CertificateKeyUtilities.getKeyStore(input, INTERNAL_PASSWORD, KeyStoreType.JKS);
			chain = keyStore.getCertificateChain(INTERNAL_ALIAS);
		}
		return chain;
	}
	
	public static byte[] getBytes(KeyStore keyStore, String password) throws KeyStoreException, 
	NoSuchAlgorithmException, CertificateException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		keyStore.store(outputStream, password.toCharArray());
		return outputStream.toByteArray();
	}
	
	public static byte[] createKeyPairStore(Key privateKey, String certificatePassword, Certificate[] certificates) 
			throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
		// Starts from an empty JKS store, sets the key with certificatePassword as its entry
		// password, then serializes with INTERNAL_PASSWORD; getPrivateKey(vo, certificatePassword)
		// later recovers the key only with that same entry password.
		KeyStore keyStore = getKeyStore(null, INTERNAL_PASSWORD, KeyStoreType.JKS);
		keyStore.setKeyEntry(INTERNAL_ALIAS, privateKey, certificatePassword.toCharArray(), certificates);
		return getBytes(keyStore, INTERNAL_PASSWORD);
	}
	
	public static PrivateKey getPrivateKey(KeyStore keyStore, String certificatePassword) 
			throws UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {
		return (PrivateKey)keyStore.getKey(INTERNAL_ALIAS, certificatePassword.toCharArray());
	}
	
	public static PrivateKey getPrivateKey(CertificateKeyVO certificateKeyVO) throws UnrecoverableKeyException, KeyStoreException,
	NoSuchAlgorithmException, CertificateException, IOException, CryptoException {
		// Uses the password held on the VO, which createVO in CertificateKeyWorker sets only when
		// the password is stored.
		return getPrivateKey(certificateKeyVO, certificateKeyVO.getPassword());
	}
	
	public static PrivateKey getPrivateKey(CertificateKeyVO certificateKeyVO, String certificatePassword) throws UnrecoverableKeyException, KeyStoreException,
	NoSuchAlgorithmException, CertificateException, IOException, CryptoException {
		KeyStore keyStore = getKeyStore(certificateKeyVO);
		return (PrivateKey)keyStore.getKey(INTERNAL_ALIAS, certificatePassword.toCharArray());
	}
	
	public static X509Certificate getCertificate(KeyStore keyStore) throws KeyStoreException {
		return (X509Certificate)keyStore.getCertificate(INTERNAL_ALIAS);
	}
	
	public static X509Certificate getCertificate(CertificateKeyVO certificateKeyVO) throws KeyStoreException,
	NoSuchAlgorithmException, CertificateException, IOException, CryptoException {
		KeyStore keyStore = getKeyStore(certificateKeyVO);
		return (X509Certificate)keyStore.getCertificate(INTERNAL_ALIAS);
	}
	
	public static KeyStore convertToBCKFS(KeyStore keyStore, String keyPassword) throws KeyStoreException, NoSuchAlgorithmException,
	CertificateException, IOException, UnrecoverableKeyException {
		// Builds the BCFKS store through KeyStore.getInstance rather than KeyStoreFactory;
		// load(null, null) makes it empty.
		KeyStore bcKeyStore = KeyStore.getInstance(KeyStoreType.BCFKS.toString());
		bcKeyStore.load(null, null);
		Enumeration <String> aliases = keyStore.aliases();
		while(aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			// Certificate entries are copied as they are, and key entries are read and rewritten
			// with the one keyPassword, so every key entry in the source must share it or getKey
			// fails; aliases of neither kind are skipped.
			if(keyStore.isCertificateEntry(alias))
				bcKeyStore.setCertificateEntry(alias, keyStore.getCertificate(alias));
			else if(keyStore.isKeyEntry(alias))
				bcKeyStore.setKeyEntry(alias, keyStore.getKey(alias, keyPassword.toCharArray()), 
						keyPassword.toCharArray(), keyStore.getCertificateChain(alias));
		}
		return bcKeyStore;
	}
	
	public static boolean isSelfIssued(CertificateKeyVO certificateKeyVO) throws KeyStoreException, 
	CertificateException, NoSuchAlgorithmException, IOException, CryptoException {
		Certificate[] chain = getCertificateChain(certificateKeyVO);
		// Only a chain of exactly one certificate can count as self-issued; subject and issuer DN
		// strings are then compared ignoring case, so a lone certificate with subject and issuer
		// both "CN=Root" returns true.
		if(chain.length != 1)
			return false;
		CertificateInfo certInfo = new CertificateInfo(chain[0]);
		return certInfo.getSubjectDNString().equalsIgnoreCase(certInfo.getIssuerDNString());
	}
}
