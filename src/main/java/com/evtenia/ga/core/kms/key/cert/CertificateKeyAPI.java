/*
 * Exposes the vault's certificate and key-pair operations as static methods, each forwarding its
 * arguments straight to CertificateKeyController and returning whatever comes back. Trust stores,
 * key stores, lookups, saves, deletes, imports and password checks all take that one path. The
 * only choice made here is the KeyStoreType where the method name implies one: BCFKS for the
 * three-argument trust store, and JKS or BCFKS for the two import methods. No state is kept
 * between calls.
 */
package com.evtenia.ga.core.kms.key.cert;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.projects.context.SSLPublicKeyContext;
import com.evtenia.security.crypto.x509.CertificateInfo;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

public class CertificateKeyAPI {

	/**
	 * @return the trustStore of all stored certificates, protected by the password
	 */
	public static KeyStore getTrustStore(String password) throws DAOException, NoSuchAlgorithmException, CertificateException, 
	KeyStoreException, IOException, CryptoException {
		// Takes only a password, with no vault id or store type, so both of those choices are left
		// to the controller.
		return CertificateKeyController.getTrustStore(password);
	}
	
	/**
	 * Selects by a numeric domain id rather than the String vault id the other trust store
	 * overloads take, and the caller chooses the store format.
	 */
	public static KeyStore getDomainTrustStore(int domainId, String password, KeyStoreType keyStoreType) throws DAOException, NoSuchAlgorithmException, CertificateException, 
	KeyStoreException, IOException, CryptoException {
		return CertificateKeyController.getDomainTrustStore(domainId, password, keyStoreType);
	}
	
	/**
	 * @return the trustStore based upon the vaultId with default BCFKS keystoretype
	 */
	public static KeyStore getTrustStore(String id, String password, boolean usePrettyAlias) throws DAOException, NoSuchAlgorithmException,
	CertificateException, KeyStoreException, IOException, CryptoException {
		// usePrettyAlias is passed through untouched; only the store type is fixed here, so
		// callers that need another format must use the four-argument overload.
		return getTrustStore(id, password, usePrettyAlias, KeyStoreType.BCFKS);
	}
	
	/**
	 * @return the trustStore based upon the vaultId and keystoretype
	 */
	public static KeyStore getTrustStore(String id, String password, boolean usePrettyAlias, KeyStoreType keyStoreType) throws DAOException, NoSuchAlgorithmException,
	CertificateException, KeyStoreException, IOException, CryptoException {
		return CertificateKeyController.getTrustStore(id, password, usePrettyAlias, keyStoreType);
	}
	
	/**
	 * Differs from the overload below by taking a stored-password flag instead of a separate vault
	 * id; both signatures start with a String id, so check which one a call binds to.
	 */
	public static KeyStore getKeyStore(String id, String password, boolean isPasswordStored, KeyStoreType keyStoreType) throws DAOException, NoSuchAlgorithmException, CertificateException, 
	KeyStoreException, IOException, CryptoException, UnrecoverableKeyException {
		return CertificateKeyController.getKeyStore(id, password, isPasswordStored, keyStoreType);
	}
	
	public static KeyStore getKeyStore(String keyId, String vaultId, String password, KeyStoreType keyStoreType) throws DAOException, NoSuchAlgorithmException, CertificateException, 
	KeyStoreException, IOException, CryptoException, UnrecoverableKeyException {
		// Key id comes first and vault id second, in the same order the controller receives them.
		return CertificateKeyController.getKeyStore(keyId, vaultId, password, keyStoreType);
	}
	
	public static void saveCertifcate(CertificateKeyVO certificateKeyVO, CertificateInfo certInfo, UserSession userSession, boolean password_stored) throws Exception {
		// password_stored is forwarded as the last argument, and any Exception from the controller
		// propagates as it is.
		CertificateKeyController.saveCertificate(certificateKeyVO, certInfo, userSession, password_stored);
	}
	
	public static GenericSearchResults<CertificateKeyVO> getCertificates(CertificateKeySearchRequest request){
		// Declares no checked exception, unlike the lookups around it.
		return CertificateKeyController.getCertificates(request);
	}
	
	public static CertificateKeyVO getCertificate(String keyId) throws DAOException{
		return CertificateKeyController.getCertificate(keyId);
	}
	
	public static CertificateKeyVO getCertificateBySHA1Fingerprint(String keyVaultId, String sha1Fingerprint) throws DAOException {
		return CertificateKeyController.getCertificateBySHA1Fingerprint(keyVaultId, sha1Fingerprint);
	}
	
	public static void deleteCertificate(CertificateKeyVO certificateKeyVO, UserSession userSession) throws DAOException {
		// The controller takes the session first, so the argument order is swapped here; keep that
		// in mind when changing either signature.
		CertificateKeyController.deleteCertificate(userSession, certificateKeyVO);
	}
	
	public static int deleteCertificates(List<CertificateKeyVO> certificateKeyVOs, UserSession userSession) throws DAOException {
		return CertificateKeyController.deleteCertificates(certificateKeyVOs, userSession);
	}
	
	public static void insertCertificates(List<CertificateKeyVO> keys, UserSession userSession) throws DAOException {
		CertificateKeyController.insertCertificates(keys, userSession);
	}

	public static CertificateKeyImportResult importJKSKeys(UserSession userSession, InputStream importJKSFileInputStream, 
			String importJKSPassword, boolean isJKSPasswordStored, List<String> aliasList, String keyVaultId) {
		// Same as importBCFKSKeys except for the store type passed; aliasList and keyVaultId are
		// forwarded unchanged, and no checked exception is declared here.
		return CertificateKeyController.importKeyStoreKeys(userSession, importJKSFileInputStream, importJKSPassword, 
				isJKSPasswordStored, aliasList, keyVaultId, KeyStoreType.JKS);
	}
	
	public static CertificateKeyImportResult importBCFKSKeys(UserSession userSession, InputStream importJKSFileInputStream, 
			String importJKSPassword, boolean isJKSPasswordStored, List<String> aliasList, String keyVaultId) {
		// Identical to importJKSKeys apart from passing KeyStoreType.BCFKS with the stream and
		// password.
		return CertificateKeyController.importKeyStoreKeys(userSession, importJKSFileInputStream, importJKSPassword, 
				isJKSPasswordStored, aliasList, keyVaultId, KeyStoreType.BCFKS);
	}
	
	public static void importCAReply(CertificateKeyVO certificateKeyVO, Certificate[] replies, 
			UserSession userSession, String currentKeyPassword) throws Exception {
		// replies is forwarded as given, together with the caller's currentKeyPassword for the
		// existing entry.
		CertificateKeyController.importCAReply(certificateKeyVO, replies, userSession, currentKeyPassword);
	}

	public static CertificateKeyVO find(String vaultId, String keyName, KeyVaultKeyType...certificateType) throws DAOException {
		// certificateType is varargs, so callers may pass none, one or several types; an empty
		// array reaches the controller when none are given.
		return CertificateKeyController.find(vaultId, keyName, certificateType);
	}

	public static List<CertificateKeyVO> findKeys(String keyVaultId, String commonName, KeyVaultKeyType...certificateType) 
			throws DAOException {
		return CertificateKeyController.findKeys(keyVaultId, commonName, certificateType);
	}

	public static void setPassword(CertificateKeyVO certificateKeyVO, UserSession userSession) throws DAOException {
		CertificateKeyController.setPassword(certificateKeyVO, userSession);
	}

	public static CertificateKeyVO createVO(String displayName, CertificateInfo certInfo, byte[] bytes, KeyVaultKeyType certificate,
			String keyVaultId, String password, boolean password_stored, String userName) throws CryptoException {
		// Arguments go on in the order they are received, including the plain password and the
		// password_stored flag.
		return CertificateKeyController.createVO(displayName, certInfo, bytes, certificate, keyVaultId, password, 
				password_stored, userName);
	}

	/**
	 * The keyId parameter is passed on as the ID of the certificate key to check.
	 */
	public static boolean isPasswordValid(String keyId, String password) throws DAOException {
		return CertificateKeyController.isPasswordValid(keyId, password);
	}
	
	public static boolean verifySHA1FingerprintExists(String vaultId, String sha1Fingerprint) throws DAOException {
		return CertificateKeyController.verifySHA1FingerprintExists(vaultId, sha1Fingerprint);
	}
	
	/**
	 * Looks up the trusted certificate with the given issuer and serial number.
	 */
	public static SSLPublicKeyContext findCertificate(byte[] issuer, int serialNbr) throws DAOException, NoSuchAlgorithmException, 
	CertificateException, KeyStoreException, IOException, CryptoException {
		// serialNbr is an int, so only serial numbers that fit in 32 bits can be asked for through
		// this method.
		return CertificateKeyController.findCertificate(issuer, serialNbr);
	}
	
	public static void createDefaultServerKey(String password) throws Exception {
		// Takes only a password; where the resulting key is kept is decided by the controller.
		CertificateKeyController.createDefaultServerKey(password);
	}

	public static boolean isCertificateTrusted(X509Certificate cert) throws DAOException, NoSuchAlgorithmException, CertificateException,
			KeyStoreException, IOException, CryptoException {
		// cert is forwarded as it is, and the controller's boolean is returned unchanged.
		return CertificateKeyController.isCertificateTrusted(cert);
	}
}
