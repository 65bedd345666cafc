package com.evtenia.projects.context;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.exception.kms.KMSException;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.ga.projects.Project;

import java.util.Locale;

/**
 * What the project engine and its tasks are handed: the application's configuration, registered
 * once at start with {@link #setConfiguration(ProjectContextConfiguration)}.
 */
public class ProjectContext {

	/**
	 * Created eagerly with the class, so getInstance never returns null. Only the configuration
	 * may still be missing.
	 */
	private static final ProjectContext INSTANCE = new ProjectContext();

	/**
	 * Volatile so that a configuration registered on one thread is seen by tasks on other threads
	 * without locking. It stays null until registered.
	 */
	private volatile ProjectContextConfiguration configuration = null;

	private ProjectContext() {
	}

	public static ProjectContext getInstance() {
		return INSTANCE;
	}

	/**
	 * There is no null check: passing null unregisters, and every getter then throws
	 * IllegalStateException. A later call replaces the earlier configuration.
	 */
	public void setConfiguration(ProjectContextConfiguration configuration) {
		this.configuration = configuration;
	}

	private ProjectContextConfiguration configuration() {
		// Reads the volatile field once, so a concurrent setConfiguration cannot make the null
		// check and the return see different values.
		ProjectContextConfiguration current = configuration;
		if (current == null) {
			throw new IllegalStateException("No project context configuration is registered; the application registers one at start");
		}
		return current;
	}

	/**
	 * The key store of a key vault (the vault's trust store with its certificates and keys).
	 */
	public SSLKeyStoreContext getKmsBasedKeyStore(int domainId, String keyVaultName, KeyStoreType keyStoreType) throws KMSException {
		return configuration().getKeyStore(domainId, keyVaultName, keyStoreType);
	}

	/**
	 * A key store that holds one private key of a key vault.
	 */
	public SSLKeyStoreContext getKmsBasedKeyStore(int domainId, String keyVaultName, String keyName, String password, KeyStoreType keyStoreType)
			throws KMSException {
		// The configuration takes the vault name before the domain id. keyName and password are
		// both Strings, so swapping them would still compile.
		return configuration().getPrivateKeyStore(keyVaultName, domainId, keyName, password, keyStoreType);
	}

	public SSLKeyStoreContext getKmsBasedTrustStore(int domainId, String keyVaultName, KeyStoreType keyStoreType) throws KMSException {
		return configuration().getTrustStore(domainId, keyVaultName, keyStoreType);
	}

	public PGPKeyPairContext getPGPSecretKeyPair(String keyName, int domainId, String keyVaultName, String keyPassword) throws KMSException {
		return configuration().getPGPPrivateKeyPair(keyName, domainId, keyVaultName, keyPassword);
	}

	public PGPPublicKeyRingContext getPGPPublicKeyRing(int domainId, String keyVaultName) throws KMSException {
		return configuration().getPGPPublicKeyRingContext(domainId, keyVaultName);
	}

	public PGPKeyRingContext getPGPKeyRing(int domainId, String keyVaultName, String keyRingName) throws KMSException {
		return configuration().getPGPKeyRingContext(domainId, keyVaultName, keyRingName);
	}

	public String getProductName() {
		return configuration().getProductName();
	}

	public String getProductVersion() {
		// The configuration returns a Version, and it is turned into text here. If no version is
		// returned, String.valueOf gives "null" rather than throwing.
		return String.valueOf(configuration().getProductVersion());
	}

	public Locale getSystemLogLocale() {
		return configuration().getSystemLogLocale();
	}

	public String getProductVendor() {
		return configuration().getProductVendor();
	}

	public String getEnvironmentName() {
		return configuration().getEnvironmentName();
	}

	public ProjectAPIUtilities getProjectUtilities() {
		return configuration().getProjectUtilities();
	}

	public ProjectAPIFileAuditor getJobFileAuditor() {
		return configuration().getJobFileAuditor();
	}

	public ProjectAPIFileSystem getFileSystem() {
		return configuration().getFileSystem();
	}

	public KeyStoreInfo getTrustStoreInfo() throws CryptoException {
		return configuration().getTrustStoreInfo();
	}

	public ProjectAPIPGPUtilities getPGPUtilities() {
		return configuration().getPGPUtilities();
	}

	public KeyStoreInfo getKeyStoreInfo() throws CryptoException {
		return configuration().getKeyStoreInfo();
	}

	public SSHKeyContext getSSHPrivateKey(int domainId, String keyVaultName, String keyName, String passphrase) throws KMSException {
		return configuration().getSSHPrivateKey(domainId, keyVaultName, keyName, passphrase);
	}

	public SSLPrivateKeyContext getSSLPrivateKey(int domainId, String keyVaultName, String keyName, String password) throws KMSException {
		return configuration().getSSLPrivateKey(domainId, keyVaultName, keyName, password);
	}

	public SSLPublicKeyContext getSSLPublicKey(int domainId, String keyVaultName, String keyName) throws KMSException {
		return configuration().getSSLPublicKey(domainId, keyVaultName, keyName);
	}

	public ProjectAPIDrummondMonitor getDrummondEventMonitor() {
		return configuration().getDrummondEventMonitor();
	}

	public String getZIPLicenseCode() {
		return configuration().getZIPLicenseCode();
	}

	public DomainContext getDomainContext(Project project) {
		return configuration().getDomainContext(project);
	}

	public SSLKeyStoreContext getPrivateKeyStore(String keyName) throws Exception {
		return configuration().getPrivateKeyStore(keyName);
	}

	public SSLKeyStoreContext getDomainTrustStore(int domainId, KeyStoreType keyStoreType) throws Exception {
		return configuration().getDomainTrustStore(domainId, keyStoreType);
	}

	public PGPKeyPairContext getPGPPublicKeyPair(String keyVaultKeyName, int domainId, String keyVaultName) throws KMSException {
		return configuration().getPGPPublicKeyPair(keyVaultKeyName, domainId, keyVaultName);
	}

	public long getPGPPublicKeyID(int domainId, String keyVaultName, String keyName) throws KMSException {
		return configuration().getPGPPublicKeyID(domainId, keyVaultName, keyName);
	}

	public boolean overrideRSASignatureDefault() {
		return configuration().overrideRSASignatureDefault();
	}

}
